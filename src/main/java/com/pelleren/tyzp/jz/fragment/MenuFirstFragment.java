package com.pelleren.tyzp.jz.fragment;

import com.pelleren.tyzp.ui.SearchFrag;

/**
 * The search tab under the name the main screens use.
 */
public class MenuFirstFragment extends SearchFrag {
}
