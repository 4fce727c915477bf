/*
 * Declares 42 int constants in the same way as ResourceIdsA, but in the separate range 2131230791
 * to 2131231274, so no value here equals one in ResourceIdsA; the class is final and cannot be
 * subclassed.
 */
package app.resources;

/**
 * Resource id constants.
 */
public final class ResourceIdsF {
  /**
   * As in ResourceIdsA, these are compile-time constants inlined at each use, so any class reading
   * them must be rebuilt when a value changes.
   */
  public static final int resId01 = 2131230791;
  /**
   * Names do not run in value order: resId02 (2131231189) is larger than resId03 (2131230792), so
   * neighbouring names need not hold neighbouring numbers.
   */
  public static final int resId02 = 2131231189;
  public static final int resId03 = 2131230792;
  public static final int resId04 = 2131231191;
  public static final int resId05 = 2131230793;
  public static final int resId06 = 2131231190;
  public static final int resId07 = 2131230796;
  public static final int resId08 = 2131231211;
  public static final int resId09 = 2131230797;
  public static final int resId10 = 2131231197;
  public static final int resId11 = 2131230799;
  public static final int resId12 = 2131231232;
  public static final int resId13 = 2131230803;
  public static final int resId14 = 2131231253;
  public static final int resId15 = 2131230805;
  public static final int resId16 = 2131231233;
  public static final int resId17 = 2131230806;
  public static final int resId18 = 2131231267;
  public static final int resId19 = 2131230813;
  public static final int resId20 = 2131231254;
  public static final int resId21 = 2131230842;
  public static final int resId22 = 2131231270;
  public static final int resId23 = 2131230873;
  public static final int resId24 = 2131231268;
  public static final int resId25 = 2131230874;
  public static final int resId26 = 2131231274;
  public static final int resId27 = 2131230882;
  public static final int resId28 = 2131230883;
  public static final int resId29 = 2131231214;
  public static final int resId30 = 2131230889;
  public static final int resId31 = 2131230922;
  public static final int resId32 = 2131231187;
  public static final int resId33 = 2131230959;
  public static final int resId34 = 2131231188;
  public static final int resId35 = 2131231045;
  public static final int resId36 = 2131231142;
  public static final int resId37 = 2131231178;
  public static final int resId38 = 2131231179;
  public static final int resId39 = 2131231180;
  public static final int resId40 = 2131231184;
  public static final int resId41 = 2131231185;
  /**
   * No value repeats within this class, so each of the 42 names maps to its own distinct number.
   */
  public static final int resId42 = 2131231186;
}
