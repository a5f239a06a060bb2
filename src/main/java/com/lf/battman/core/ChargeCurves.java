package com.lf.battman.core;

import java.util.function.Function;

/**
 * Self-discharge curves by cell chemistry, as {@link com.lf.battman.battery.BatteryQueries#getChargeCurve(String)} hands them to
 * the prognosis: each maps the days since the last full charge (Integer) to the remaining charge in
 * percent (Double, 100 at day 0). The curves themselves are the decay formulas of {@link BattmanConstants};
 * this class only names them for the prognosis code.
 */
public final class ChargeCurves {

  /** LiIon: exponential, about 1% per month */
  public static final Function mildDecayFunction = BattmanConstants.mildDecayFunction;
  /** LiFePO4: exponential, about 0.25% per month */
  public static final Function minimalDecayFunction = BattmanConstants.minimalDecayFunction;
  /** LiHV: exponential, about 2% per month */
  public static final Function gentleDecayFunction = BattmanConstants.gentleDecayFunction;
  /** NiMH: exponential, about 30% per month */
  public static final Function steepDecayFunction = BattmanConstants.steepDecayFunction;
  /** NiCd: exponential, about 20% per month */
  public static final Function moderateDecayFunction = BattmanConstants.moderateDecayFunction;
  /** NiZn: about 16% in the first month, then about 2% per month */
  public static final Function piecewiseLiIonFunction = BattmanConstants.piecewiseLiIonFunction;
  /** Eneloop (low self-discharge NiMH): 10% in the first month, then about 1.3% per month */
  public static final Function piecewiseNiMHFunction = BattmanConstants.piecewiseNiMHFunction;
  /** RAM (rechargeable alkaline): exponential, about 6% per month */
  public static final Function shortDecayFunction = BattmanConstants.shortDecayFunction;

  private ChargeCurves() {
  }
}
