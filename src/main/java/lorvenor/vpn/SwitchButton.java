/*
 * Keeps its own copy of the change listener because setCheckedEx must detach it and reattach it
 * around setChecked.
 */
package lorvenor.vpn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A two-state button. setCheckedEx sets the state without calling the change listener, so a
 * state mirrored from the VPN service starts no new connect or disconnect.
 */
public class SwitchButton extends CompoundButton {

    /**
     * The listener last set; it stays null until one is set, and setCheckedEx then restores null.
     */
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedEx(boolean checked) {
        super.setOnCheckedChangeListener(null);
        // The state and the drawing change as usual; only the listener misses this change.
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
