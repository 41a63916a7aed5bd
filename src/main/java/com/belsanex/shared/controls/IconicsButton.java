/*
 * Button that turns off all-caps and passes every text it receives through the Iconics builder, so
 * icon tokens in the text render as icons. Close icons are tinted with colorAccent and blank
 * circle outline icons with the green color resource.
 */
package com.belsanex.shared.controls;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.Iconics;

public class IconicsButton extends AppCompatButton {


  public IconicsButton(Context context) {
    super(context);
  }

  public IconicsButton(Context context, AttributeSet attrs) {
    // Passing the AppCompat buttonStyle attribute keeps the default button styling when the view
    // is inflated from XML.
    super(context, attrs, R.attr.buttonStyle);
  }

  public IconicsButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Avoid upper case.
    setAllCaps(false);

    // In the layout editor the raw text is shown, which skips the Iconics processing and the color
    // lookups.
    if (isInEditMode()) {
      super.setText(text, type);
      return;
    }

    Context ctx = getContext();

    // Give the close and blank circle icons their own colors.
    text = new Iconics.IconicsBuilder().ctx(ctx)
      .styleFor(CommunityMaterial.Icon.cmd_close, new ForegroundColorSpan(ContextCompat.getColor(ctx, com.belsanex.shared.R.color.colorAccent)))
      .styleFor(CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline, new ForegroundColorSpan(ContextCompat.getColor(ctx, com.belsanex.shared.R.color.green)))
      .on(text).build();

    super.setText(text, type);
  }
}
