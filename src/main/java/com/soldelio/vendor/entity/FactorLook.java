package com.soldelio.vendor.entity;

/**
 * Tuning values for how the factor is posed and where she looks.
 */
public final class FactorLook {

    private FactorLook() {}

    /**
     * Idle breathing: body rise, head and arm amplitudes, and the period in ticks.
     */
    public static final float BODY_RISE = 0.22f;
    public static final float HEAD_BREATH = 0.018f;
    public static final float ARM_BREATH = 0.014f;
    /**
     * 70 ticks is one breath every 3.5 seconds at 20 ticks per second.
     */
    public static final float BREATH_PERIOD_TICKS = 70.0f;

    // Head look: how far she looks for someone, and the yaw and pitch limits.
    public static final double LOOK_RANGE = 12.0;
    public static final float MAX_HEAD_YAW = 70.0f;
    public static final float MAX_HEAD_PITCH = 40.0f;
}
