package im.dacer.androidcharts;

/**
 * Stand-in for the chart library's pie slice (no registry serves it): a share in percent (0..100)
 * and its colour.
 */
public class PieHelper {

    final float percent;
    final int color;

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
