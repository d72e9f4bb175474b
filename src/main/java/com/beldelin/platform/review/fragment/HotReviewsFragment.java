/*
 * Review list whose requests use type "hot", set in onCreate before onCreateView sends the first
 * request.
 */
package com.beldelin.platform.review.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class HotReviewsFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = "hot";
    }
}
