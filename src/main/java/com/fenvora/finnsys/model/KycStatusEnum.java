/*
 * Six status constants with no fields or methods of their own.
 */
package com.fenvora.finnsys.model;

public enum KycStatusEnum {
    OK, ACCEPTED, SUBMITTED, REJECTED, FAILED, UNKNOWN
}
