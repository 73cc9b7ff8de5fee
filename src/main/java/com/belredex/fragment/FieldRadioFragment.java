/*
 * Bare Fragment subclass that adds nothing to the support-library Fragment.
 */
package com.belredex.fragment;

import android.support.v4.app.Fragment;

public class FieldRadioFragment extends Fragment   {
}
