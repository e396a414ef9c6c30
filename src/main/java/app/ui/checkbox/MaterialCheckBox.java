/*
 * A CheckBox that wraps its context in the Material theme overlay and reads an optional buttonTint
 * and a useMaterialThemeColors flag from XML. When the flag is set, it builds a four-state tint
 * from the theme's colors. The tint list is built on first use and then reused. On attach it is
 * applied only if no button tint is present, so an explicit buttonTint takes priority over the
 * flag.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.obretia.ride_allinone.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A check box whose button can be tinted with colors taken from the Material theme.
 */
public class MaterialCheckBox extends AppCompatCheckBox {

  /**
   * The same style resource is given to the overlay wrap and to the attribute lookup, so both use
   * the same defaults.
   */
  private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

  /**
   * ColorStateList uses the first row that matches, and the index of each row here must line up
   * with the colors array built in getMaterialThemeColorsTintList.
   */
  private static final int[][] defaultColorStates =
      new int[][]{
          new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private boolean useMaterialThemeColors;
  private ColorStateList materialThemeTintList;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The wrapped context goes to super so that getContext below returns the themed context.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

    Context context2 = getContext();

    final TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context2, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);

    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this,
          MaterialResources.getColorStateList(context2, a, R.styleable.MaterialCheckBox_buttonTint));
    }
    // The flag is only stored here; the tint itself is applied in onAttachedToWindow.
    useMaterialThemeColors =
        a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // The list is built once per view from the colors resolved at that time.
    if (materialThemeTintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

      int[] checkBoxColorStates = new int[defaultColorStates.length];
      // Each color is layered over the surface color: checked and enabled uses the activated color
      // at full strength, unchecked and enabled uses on-surface at 54%, and both disabled states
      // use on-surface at 38%.
      checkBoxColorStates[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
      checkBoxColorStates[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      checkBoxColorStates[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      checkBoxColorStates[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      materialThemeTintList = new ColorStateList(defaultColorStates, checkBoxColorStates);
    }

    return materialThemeTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors) {
      // The theme tint only fills in when no tint was set, for example by buttonTint.
      if (CompoundButtonCompat.getButtonTintList(this) == null) {
        setUseMaterialThemeColors(true);
      }
    }
  }

  /**
   * Sets whether the button is tinted with colors built from the theme's control-activated,
   * on-surface and surface colors. Passing false removes the button tint.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      // Passing false also clears a tint that came from buttonTint in XML.
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
