/*
 * Holds 44 named int constants so other code can refer to each number by name instead of by
 * literal value; the class only stores values and runs no logic.
 */
package app.resources;

/**
 * Resource id constants.
 */
public final class ResourceIdsA {

  /**
   * Each field is a static final int with a literal initializer, so it is a compile-time constant
   * that javac copies into every class that uses it; after a value changes, those callers must be
   * recompiled or they keep the old number.
   */
  public static final int resId01 = 2130903047;
  /**
   * The number in a name follows declaration order, not value: resId02 is 2130903459 while resId03
   * is only 2130903048.
   */
  public static final int resId02 = 2130903459;
  public static final int resId03 = 2130903048;
  public static final int resId04 = 2130903616;
  public static final int resId05 = 2130903050;
  public static final int resId06 = 2130903465;
  public static final int resId07 = 2130903052;
  public static final int resId08 = 2130903761;
  public static final int resId09 = 2130903053;
  public static final int resId10 = 2130903760;
  public static final int resId11 = 2130903054;
  public static final int resId12 = 2130903997;
  public static final int resId13 = 2130903055;
  public static final int resId14 = 2130904015;
  public static final int resId15 = 2130903057;
  public static final int resId16 = 2130904013;
  public static final int resId17 = 2130903069;
  public static final int resId18 = 2130904043;
  public static final int resId19 = 2130903073;
  public static final int resId20 = 2130904042;
  public static final int resId21 = 2130903076;
  public static final int resId22 = 2130904166;
  public static final int resId23 = 2130903077;
  public static final int resId24 = 2130904088;
  public static final int resId25 = 2130903089;
  public static final int resId26 = 2130904245;
  public static final int resId27 = 2130903090;
  public static final int resId28 = 2130904310;
  public static final int resId29 = 2130903091;
  public static final int resId30 = 2130903976;
  public static final int resId31 = 2130903109;
  public static final int resId32 = 2130903198;
  public static final int resId33 = 2130903432;
  public static final int resId34 = 2130903228;
  public static final int resId35 = 2130903455;
  public static final int resId36 = 2130903239;
  public static final int resId37 = 2130903294;
  public static final int resId38 = 2130904309;
  public static final int resId39 = 2130903296;
  public static final int resId40 = 2130903298;
  public static final int resId41 = 2130903299;
  public static final int resId42 = 2130903300;
  public static final int resId43 = 2130903326;
  /**
   * Every value in this class lies between 2130903047 and 2130904310 and appears only once, so no
   * two names here share a number.
   */
  public static final int resId44 = 2130903350;
}
