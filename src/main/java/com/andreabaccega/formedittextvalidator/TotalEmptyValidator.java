/*
 * Passes an EditText when either its text or its hint is non-empty, so a field fails only when
 * both are empty.
 */
package com.andreabaccega.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class TotalEmptyValidator extends Validator
{
  public TotalEmptyValidator(String errorMessage)
  {
    super(errorMessage);
  }

  public boolean isValid(EditText editText)
  {
    return (!TextUtils.isEmpty(editText.getText())) || (!TextUtils.isEmpty(editText.getHint()));
  }
}
