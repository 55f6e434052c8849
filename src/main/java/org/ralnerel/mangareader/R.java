package org.ralnerel.mangareader;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}
  }

  public static final class array {
    private array() {}
  }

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

  public static final class menu {
    private menu() {}
  }

  public static final class mipmap {
    private mipmap() {}
  }

  public static final class plurals {
    private plurals() {}
  }

  public static final class raw {
    private raw() {}
  }

  public static final class string {
    private string() {}
  }

  public static final class style {
    private style() {}
  }

  public static final class styleable {
    public static final int[] ProgressDrawable = {
      16842901, 16842904, 16843093, 16843097, 16843780, 16843782,
      16843980, 2130968648, 2130969555, 2130969771
    };
    public static final int[] ReadingProgressView = {
      2130969615
    };
    public static final int[] SeekBarPreferenceAttrs = {
      2130969185, 2130969412
    };
    private styleable() {}
  }

  public static final class xml {
    private xml() {}
  }
}
