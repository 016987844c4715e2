package com.jalberix.wiatag.core;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}
  }
  public static final class bool {
    private bool() {}
  }
  public static final class color {
    private color() {}
  }
  public static final class dimen {
    private dimen() {}
  }
  public static final class drawable {
    private drawable() {}
  }
  public static final class id {
    private id() {}
  }
  public static final class integer {
    private integer() {}
  }
  public static final class layout {
    private layout() {}
  }
  public static final class string {
    private string() {}
  }
  public static final class style {
    private style() {}
  }
  public static final class styleable {
    private styleable() {}

    public static final int[] attrIdsA = { 16842948, 16842964, 2130968713, 2130969242, 2130969277, 2130969327, 2130969512, 2130969515, 2130969516 };
    public static final int[] attrIdsB = { 16843173, 16843551, 2130968618 };
    public static final int[] attrIdsC = { 2130969043, 2130969347 };
    public static final int[] attrIdsD = { 16842931, 2130969056, 2130969057, 2130969058, 2130969103, 2130969112, 2130969113 };
    public static final int[] attrIdsE = { 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956 };
    public static final int[] attrIdsF = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968948, 2130968957, 2130968958, 2130968959, 2130969489 };
    public static final int[] attrIdsG = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static final int[] attrIdsH = { 16843173, 16844052 };
    public static final int[] attrIdsI = { 2130968745, 2130968998, 2130968999 };
    public static final int[] attrIdsJ = { 2130968693, 2130968785, 2130969292 };
    public static final int[] attrIdsK = { 2130969511, 2130969513, 2130969514, 2130969517, 2130969518, 2130969519 };
  }
}
