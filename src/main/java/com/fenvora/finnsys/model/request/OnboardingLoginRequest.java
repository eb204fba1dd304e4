package com.fenvora.finnsys.model.request;

public class OnboardingLoginRequest {
}
