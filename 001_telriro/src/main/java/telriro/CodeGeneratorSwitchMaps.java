/*
 * Builds two static lookup tables once, during class initialization. basetypes gives each listed
 * Type.Basetype constant, by its ordinal, a case number from 1 to 9. contentKinds turns a content
 * kind numbered 1 to 5 into a case number. The generator reads contentKinds[contentKind - 1] to
 * choose how a node's content is written.
 */
package telriro;

import com.fenreren.giml.description.Type;

// Case tables for the switches of the generator on the attribute base type and on the content kind.
final class CodeGeneratorSwitchMaps
{
    /**
     * Indexed by content kind minus one, and each slot holds the same number as its kind, so kind
     * 3 reads slot 2 and yields case 3, the sorted-children branch.
     */
    static final int[] contentKinds;
    /**
     * Sized by the enum's constant count so every ordinal has a slot, and any constant not
     * assigned below keeps the default 0.
     */
    static final int[] basetypes = new int[Type.Basetype.values().length];

    static {
        try {
            // Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves
            // that slot at 0 while the others still fill in.
            basetypes[Type.Basetype.Boolean.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {
        }
        try {
            basetypes[Type.Basetype.Byte.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            basetypes[Type.Basetype.Short.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            basetypes[Type.Basetype.Integer.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            basetypes[Type.Basetype.Long.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            basetypes[Type.Basetype.Float.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            basetypes[Type.Basetype.Double.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            basetypes[Type.Basetype.String.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            basetypes[Type.Basetype.RefId.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }

        ContentKind.kinds();
        contentKinds = new int[5];
        try {
            contentKinds[0] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            contentKinds[1] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            contentKinds[2] = 3;
        } catch (NoSuchFieldError e12) {
        }
        try {
            contentKinds[3] = 4;
        } catch (NoSuchFieldError e13) {
        }
        try {
            contentKinds[4] = 5;
        } catch (NoSuchFieldError e14) {
        }
    }
}
