/*
 * Defines a fixed palette of named printable colors. Each constant overrides getColor to return
 * one of the private static Color fields, and overrides toString to return a display label. The
 * static helpers translate between constants, labels, AWT Color objects and packed RGB ints by
 * scanning values() in declaration order. The constant bodies read the Color fields only when
 * getColor is called, not while the constants are being built, so declaring the fields after the
 * constants does not leave them null. The lookups that start from a Color or an int skip None, so
 * they never resolve to None by matching its color.
 */
package com.cyrolin.dorvevo.enumerations;

import java.awt.Color;

/**
 * Provides a pre-defined set of colors to be used in all dorvevo programs.
 * 
 */
public enum PrintColor {
    /**
     * Declaration order matters: getColorNames and getColors list constants in this order. The
     * lookups by color skip None, whose color equals Black's, so black resolves to Black.
     */
    None {
        // None has its own swatch, and getColors places it at index 0 as a real entry, not as a
        // gap.
        @Override
        public Color getColor() {
            return NoneColor;
        }

        @Override
        public String toString() {
            return "None";
        }
    },
    Black {
        // The Color and int scans start at None and skip it, so Black is the first constant they
        // can return, and a zero RGB value resolves here.
        @Override
        public Color getColor() {
            return BlackColor;
        }

        @Override
        public String toString() {
            return "Black";
        }
    },
    Sepia {
        @Override
        public Color getColor() {
            return SepiaColor;
        }

        @Override
        public String toString() {
            return "Sepia";
        }
    },
    AntiqueBrass {
        @Override
        public Color getColor() {
            return AntiqueBrassColor;
        }

        @Override
        public String toString() {
            return "Antique Brass";
        }
    },
    Peach {
        @Override
        public Color getColor() {
            return PeachColor;
        }

        @Override
        public String toString() {
            return "Peach";
        }
    },
    Almond {
        @Override
        public Color getColor() {
            return AlmondColor;
        }

        @Override
        public String toString() {
            return "Almond";
        }
    },
    BrickRed {
        @Override
        public Color getColor() {
            return BrickRedColor;
        }

        @Override
        public String toString() {
            return "Brick Red";
        }
    },
    WildStrawberry {
        @Override
        public Color getColor() {
            return WildStrawberryColor;
        }

        @Override
        public String toString() {
            return "Wild Strawberry";
        }
    },
    TickleMePink {
        @Override
        public Color getColor() {
            return TickleMePinkColor;
        }

        @Override
        public String toString() {
            return "Tickle Me Pink";
        }
    },
    CarnationPink {
        @Override
        public Color getColor() {
            return CarnationPinkColor;
        }

        @Override
        public String toString() {
            return "Carnation Pink";
        }
    },
    TorchRed {
        @Override
        public Color getColor() {
            return TorchRedColor;
        }

        @Override
        public String toString() {
            return "Torch Red";
        }
    },
    RedOrange {
        @Override
        public Color getColor() {
            return RedOrangeColor;
        }

        @Override
        public String toString() {
            return "Red Orange";
        }
    },
    BurntSienna {
        @Override
        public Color getColor() {
            return BurntSiennaColor;
        }

        @Override
        public String toString() {
            return "Burnt Sienna";
        }
    },
    MangoTango {
        @Override
        public Color getColor() {
            return MangoTangoColor;
        }

        @Override
        public String toString() {
            return "Manga Tango";
        }
    },
    NeonCarrot {
        @Override
        public Color getColor() {
            return NeonCarrotColor;
        }

        @Override
        public String toString() {
            return "Neon Carrot";
        }
    },
    Sunglow {
        @Override
        public Color getColor() {
            return SunglowColor;
        }

        @Override
        public String toString() {
            return "Sunglow";
        }
    },
    LaserLemon {
        @Override
        public Color getColor() {
            return LaserLemonColor;
        }

        @Override
        public String toString() {
            return "Laser Lemon";
        }
    },
    InchWorm {
        @Override
        public Color getColor() {
            return InchWormColor;
        }

        @Override
        public String toString() {
            return "Inch Worm";
        }
    },
    ForestGreen {
        @Override
        public Color getColor() {
            return ForestGreenColor;
        }

        @Override
        public String toString() {
            return "Forest Green";
        }
    },
    Green {
        @Override
        public Color getColor() {
            return GreenColor;
        }

        @Override
        public String toString() {
            return "Green";
        }
    },
    Asparagus {
        @Override
        public Color getColor() {
            return AsparagusColor;
        }

        @Override
        public String toString() {
            return "Asparagus";
        }
    },
    TropicalRainForest {
        @Override
        public Color getColor() {
            return TropicalRainForestColor;
        }

        @Override
        public String toString() {
            return "Tropical Rain Forest";
        }
    },
    Cornflower {
        @Override
        public Color getColor() {
            return CornflowerColor;
        }

        @Override
        public String toString() {
            return "Cornflower";
        }
    },
    RobinsEggBlue {
        @Override
        public Color getColor() {
            return RobinsEggBlueColor;
        }

        @Override
        public String toString() {
            return "Robin's Egg Blue";
        }
    },
    PacificBlue {
        @Override
        public Color getColor() {
            return PacificBlueColor;
        }

        @Override
        public String toString() {
            return "Pacific Blue";
        }
    },
    Denim {
        @Override
        public Color getColor() {
            return DenimColor;
        }

        @Override
        public String toString() {
            return "Denim";
        }
    },
    PurpleHeart {
        @Override
        public Color getColor() {
            return PurpleHeartColor;
        }

        @Override
        public String toString() {
            return "Purple Heart";
        }
    },
    MidnightBlue {
        @Override
        public Color getColor() {
            return MidnightBlueColor;
        }

        @Override
        public String toString() {
            return "Midnight Blue";
        }
    },
    Eggplant {
        @Override
        public Color getColor() {
            return EggplantColor;
        }

        @Override
        public String toString() {
            return "Eggplant";
        }
    },
    Plum {
        @Override
        public Color getColor() {
            return PlumColor;
        }

        @Override
        public String toString() {
            return "Plum";
        }
    },
    PurpleMountainMajesty {
        @Override
        public Color getColor() {
            return PurpleMountainMajestyColor;
        }

        @Override
        public String toString() {
            return "Purple Moutain Majesty";
        }
    },
    Manatee {
        @Override
        public Color getColor() {
            return ManateeColor;
        }

        @Override
        public String toString() {
            return "Manatee";
        }
    },
    White {
        @Override
        public Color getColor() {
            return WhiteColor;
        }

        @Override
        public String toString() {
            return "White";
        }
    };

    /**
     * Built with hasAlpha set, so the top byte is read as alpha instead of being forced opaque;
     * because that byte is full, the result still compares equal to the opaque BlackColor under
     * Color.equals.
     */
    private static final Color NoneColor = new Color(0xff000000, true);
    private static final String NoneName = "None";

    /**
     * The one-argument constructor ignores any top byte and always yields an opaque color, as does
     * every palette entry after this one.
     */
    private static final Color BlackColor = new Color(0x000000);
    private static final String BlackName = "Black";
    
    private static final Color WhiteColor = new Color(0xFFFFFF);
    private static final String WhiteName = "White";

    /**
     * These swatches are listed alphabetically, not in constant order. getColors and getColorNames
     * follow constant order, so reordering these field lines changes nothing visible. If two
     * constants ever share a Color, the Color and int lookups return whichever constant is
     * declared first.
     */
    private static final Color AlmondColor = new Color(0xEED9C4);
    private static final String AlmondName = "Almond";
    private static final Color AntiqueBrassColor = new Color(0xC88A65);
    private static final String AntiqueBrassName = "Antique Brass";
    private static final Color AsparagusColor = new Color(0x7BA05B);
    private static final String AsparagusName = "Asparagus";
    private static final Color BrickRedColor = new Color(0xC62D42);
    private static final String BrickRedName = "Brick Red";
    private static final Color BurntSiennaColor = new Color(0xE97451);
    private static final String BurntSiennaName = "Burnt Sienna";
    private static final Color CarnationPinkColor = new Color(0xFFA6C9);
    private static final String CarnationPinkName = "Carnation Pink";
    private static final Color CornflowerColor = new Color(0x93CCEA);
    private static final String CornflowerName = "Cornflower";
    private static final Color DenimColor = new Color(0x1560BD);
    private static final String DenimName = "Denim";
    private static final Color EggplantColor = new Color(0x614051);
    private static final String EggplantName = "Eggplant";
    private static final Color ForestGreenColor = new Color(0x5FA777);
    private static final String ForestGreenName = "Forest Green";
    private static final Color GreenColor = new Color(0x01A368);
    private static final String GreenName = "Green";
    private static final Color InchWormColor = new Color(0xB0E313);
    private static final String InchWormName = "Inch Worm";
    private static final Color LaserLemonColor = new Color(0xFFFF66);
    private static final String LaserLemonName = "Laser Lemon";
    private static final Color ManateeColor = new Color(0x8d90a1);
    private static final String ManateeName = "Manatee";
    private static final Color MangoTangoColor = new Color(0xe77200);
    private static final String MangoTangoName = "Manga Tango";
    private static final Color MidnightBlueColor = new Color(0x003366);
    private static final String MidnightBlueName = "Midnight Blue";
    private static final Color NeonCarrotColor = new Color(0xFF9933);
    private static final String NeonCarrotName = "Neon Carrot";
    private static final Color PacificBlueColor = new Color(0x009DC4);
    private static final String PacificBlueName = "Pacific Blue";
    private static final Color PeachColor = new Color(0xFFCBA4);
    private static final String PeachName = "Peach";
    private static final Color PlumColor = new Color(0x843179);
    private static final String PlumName = "Plum";
    private static final Color PurpleHeartColor = new Color(0x652DC1);
    private static final String PurpleHeartName = "Purple Heart";
    private static final Color PurpleMountainMajestyColor = new Color(0x9678b6);
    private static final String PurpleMountainMajestyName = "Purple Moutain Majesty";
    private static final Color RedOrangeColor = new Color(0xff3f34);
    private static final String RedOrangeName = "Red Orange";
    private static final Color RobinsEggBlueColor = new Color(0x00CCCC);
    private static final String RobinsEggBlueName = "Robin's Egg Blue";
    private static final Color SepiaColor = new Color(0x9E5B40);
    private static final String SepiaName = "Sepia";
    private static final Color SunglowColor = new Color(0xFFCC33);
    private static final String SunglowName = "Sunglow";
    private static final Color TickleMePinkColor = new Color(0xfc80a5);
    private static final String TickleMePinkName = "Tickle Me Pink";
    private static final Color TorchRedColor = new Color(0xFD0E35);
    private static final String TorchRedName = "Torch Red";
    private static final Color TropicalRainForestColor = new Color(0x00755E);
    private static final String TropicalRainForestName = "Tropical Rain Forest";
    private static final Color WildStrawberryColor = new Color(0xff3399);
    private static final String WildStrawberryName = "Wild Strawberry";

    /**
     * Each constant returns its own fixed swatch, and the static lookups compare these values with
     * Color.equals.
     */
    abstract public Color getColor();

    /**
     * Each constant's label is both the key getColorByName matches and the text getNameOfColor
     * returns, so changing a label changes which strings resolve.
     */
    abstract public String toString();

    /**
     * Finds the constant whose display label equals name exactly, by linear scan. Matching is
     * case-sensitive and uses labels, not constant names: "Brick Red" yields BrickRed, while
     * "BrickRed" or "brick red" yields null.
     */
    static public PrintColor getColorByName(String name) {
        for (PrintColor color : PrintColor.values()) {
            // Calling equals on the label, not on name, keeps a null name from throwing; it simply
            // matches nothing.
            if (color.toString().equals(name)) {
                return color;
            }
        }

        // Null signals that no label matched. Callers must check for it, because None is a real
        // constant here and not the value for a miss.
        return null;
    }

    /**
     * Maps a PrintColor, an AWT Color or null to a display label. Null and any unmatched Color
     * both come back as "None", so the result cannot tell them apart from the None constant
     * itself.
     */
    static public String getNameOfColor(Object color) {
        // A null argument is treated as no color and answered with None's label instead of
        // throwing.
        if (color == null) {
            return None.toString();
        } else if (color instanceof PrintColor) {
            // A PrintColor passes straight through to its own label, so the None constant also
            // gives "None" here.
            return ((PrintColor) color).toString();
        } else if (color instanceof Color) {
            // Color.equals compares full ARGB values, so a translucent or slightly different color
            // matches nothing here. None is skipped, so pure black matches Black.
            for (PrintColor dorveVoColor : PrintColor.values()) {
                if (dorveVoColor != None && dorveVoColor.getColor().equals(color)) {
                    return dorveVoColor.toString();
                }
            }

            // If the color wasn't found in the dorveVo colors, then
            // it is by default "None"
            return None.toString();
        } else {
            // Any other type, such as a String label or an Integer, is rejected rather than
            // parsed; labels go through getColorByName and packed ints through fromInt.
            throw new IllegalArgumentException("Input must be of class Color or DorveVoColor");
        }
    }

    /**
     * Returns the labels in declaration order in a newly allocated array, so index i matches
     * ordinal i and the same index in getColors; index 0 is always "None".
     */
    static public String[] getColorNames() {
        PrintColor[] colors = PrintColor.values();
        // values() hands back a fresh copy on every call, so this second call only supplies the
        // length; the array gets one slot per constant.
        String colorNames[] = new String[PrintColor.values().length];

        for (int i = 0; i < colors.length; i++) {
            // Uses toString, so each entry is the display label, not the constant name.
            colorNames[i] = colors[i].toString();
        }

        return colorNames;
    }

    /**
     * Parallel to getColorNames: entry i is the swatch of the constant with ordinal i, so a picker
     * can pair the two arrays by index.
     */
    static public Color[] getColors() {
        PrintColor[] dorveVoColors = PrintColor.values();
        Color colors[] = new Color[PrintColor.values().length];

        for (int i = 0; i < colors.length; i++) {
            // Calls getColor on every constant, so None contributes its own swatch at index 0
            // rather than being left out.
            colors[i] = dorveVoColors[i].getColor();
        }

        return colors;
    }

    /**
     * Formats the constant's swatch as six uppercase hex digits, red then green then blue, with no
     * alpha and no leading marker. printColor must not be null, because getColor is called on it
     * directly.
     */
    static public String toHexString(PrintColor printColor) {
        Color color = printColor.getColor();

        // Integer.toHexString drops leading zeros, so a component below 16 yields a single digit;
        // for example, 10 becomes "a".
        String red = Integer.toHexString(color.getRed());
        String green = Integer.toHexString(color.getGreen());
        String blue = Integer.toHexString(color.getBlue());

        // A single digit is padded with one "0", so every component takes exactly two characters:
        // red 10, green 0 and blue 255 give "0a" + "00" + "ff".
        String hexString = (red.length() == 1 ? "0" + red : red) +
                (green.length() == 1 ? "0" + green : green) +
                (blue.length() == 1 ? "0" + blue : blue);

        // Upper-casing turns "0a00ff" into "0A00FF".
        return hexString.toUpperCase();
    }

    /**
     * Only the low 24 bits are read; any alpha byte is discarded and the color is compared as
     * opaque. For example 0x80FFFFFF yields White, and 0 yields Black.
     */
    static public PrintColor fromInt(int rgb) {
        PrintColor foundColor = null;
        // The right shifts are arithmetic, so a negative rgb fills with sign bits. Masking each
        // byte with 0xff still keeps every component in 0..255; for example, -1 gives 255, 255,
        // 255.
        Color color = new Color((rgb >> 16) & 0x0ff, (rgb >> 8) & 0x0ff, rgb & 0x0ff);

        for (PrintColor dorvevoColor : PrintColor.values()) {
            // The first match wins, so declaration order decides the result whenever two constants
            // could share a Color.
            if (dorvevoColor != None && dorvevoColor.getColor().equals(color)) {
                foundColor = dorvevoColor;
                break;
            }
        }

        // Null when no swatch matches the 24-bit value; because None is skipped, a miss is never
        // reported as None.
        return foundColor;
    }
}
