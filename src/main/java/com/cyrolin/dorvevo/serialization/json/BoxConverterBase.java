/*
 * Writes the fields shared by every box into a JSON object and reads each one back, with one
 * method per field. The readers expect the shapes the writer produces: the UUID and the four hints
 * as strings, and positions, sizes, z and rotation as numbers.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.model.Box;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Defines a template for converting boxes to and from JSON.
 */
public class BoxConverterBase
{
    public static final String UUID_KEY = "uuid";
    public static final String X_KEY = "x";
    public static final String Y_KEY = "y";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String ROTATION_KEY = "rotation";
    public static final String Z_KEY = "z";
    public static final String RESIZE_HINT_KEY = "resize_hint";
    public static final String MOVE_HINT_KEY = "move_hint";
    public static final String ROTATE_HINT_KEY = "rotate_hint";
    public static final String EDIT_HINT_KEY = "edit_hint";

    protected void createBoxEntries(JSONObject json, Box box)
    {
        // Checked only when assertions are enabled. Without them, a null argument fails as a
        // NullPointerException in the first put.
        assert(json != null);
        assert(box != null);

        // Stored as the canonical UUID string so that getUUIDEntry can parse it back with
        // UUID.fromString.
        json.put(UUID_KEY, box.getUUID().toString());
        json.put(X_KEY, box.getX());
        json.put(Y_KEY, box.getY());
        json.put(WIDTH_KEY, box.getWidth());
        json.put(HEIGHT_KEY, box.getHeight());
        json.put(Z_KEY, box.getZ());
        json.put(ROTATION_KEY, box.getRotation());
        // Each hint is stored by its constant name and must be non-null here, because name() is
        // called on it.
        json.put(RESIZE_HINT_KEY, box.getResizeHint().name());
        json.put(MOVE_HINT_KEY, box.getMoveHint().name());
        json.put(ROTATE_HINT_KEY, box.getRotateHint().name());
        json.put(EDIT_HINT_KEY, box.getEditHint().name());
    }

    protected UUID getUUIDEntry(JSONObject jsonForm)
    {
        return UUID.fromString((String)jsonForm.get(BoxConverterBase.UUID_KEY));
    }

    protected float getXEntry(JSONObject jsonForm)
    {
        // Cast to Number because json-simple parses a value without a decimal point as a Long and
        // one with a decimal point as a Double. For example, 3 comes back as Long 3 and 3.5 as
        // Double 3.5, and both convert to float.
        return ((Number)jsonForm.get(BoxConverterBase.X_KEY)).floatValue();
    }

    protected float getY(JSONObject jsonForm)
    {
        return ((Number)jsonForm.get(BoxConverterBase.Y_KEY)).floatValue();
    }

    /**
     * Returns a boxed Float autoboxed from floatValue, so it is never null. An absent key fails
     * earlier, with a NullPointerException on the unboxing call.
     */
    protected Float getWidth(JSONObject jsonForm)
    {
        return ((Number)jsonForm.get(BoxConverterBase.WIDTH_KEY)).floatValue();
    }

    protected Float getHeight(JSONObject jsonForm)
    {
        return ((Number)jsonForm.get(BoxConverterBase.HEIGHT_KEY)).floatValue();
    }

    protected int getZ(JSONObject jsonForm)
    {
        // intValue truncates toward zero, so a stored 2.9 reads back as 2.
        return ((Number)jsonForm.get(BoxConverterBase.Z_KEY)).intValue();
    }

    protected int getRotation(JSONObject jsonForm)
    {
        return ((Number)jsonForm.get(BoxConverterBase.ROTATION_KEY)).intValue();
    }

    protected ResizeHint getResizeHint(JSONObject jsonForm)
    {
        // valueOf throws IllegalArgumentException for a name that is not a constant, and
        // NullPointerException when the key is absent.
        return ResizeHint.valueOf((String)jsonForm.get(BoxConverterBase.RESIZE_HINT_KEY));
    }

    protected MoveHint getMoveHint(JSONObject jsonForm)
    {
        return MoveHint.valueOf((String)jsonForm.get(BoxConverterBase.MOVE_HINT_KEY));
    }

    protected RotateHint getRotationHint(JSONObject jsonForm)
    {
        return RotateHint.valueOf((String)jsonForm.get(BoxConverterBase.ROTATE_HINT_KEY));
    }

    protected EditHint getEditHintEntry(JSONObject json)
    {
        return EditHint.valueOf((String)json.get(BoxConverterBase.EDIT_HINT_KEY));
    }
}
