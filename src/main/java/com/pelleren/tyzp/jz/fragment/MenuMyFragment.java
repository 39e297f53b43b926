package com.pelleren.tyzp.jz.fragment;

import com.pelleren.tyzp.ui.MineFrag;

/**
 * The "my" page under the name the account page uses.
 */
public class MenuMyFragment extends MineFrag {
}
