package com.solviro.reader.activity.common;

/**
 * The web page fragment (all of it is in BaseWebFragment).
 */
public class WebFragment extends BaseWebFragment {
}
