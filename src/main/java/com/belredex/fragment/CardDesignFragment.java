/*
 * Fragment that inflates one of two card-design layouts based on its index, then paints the panel
 * red.
 */
package com.belredex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belredex.qiandao.R;

public class CardDesignFragment extends Fragment {

    /**
     * Call this before the view is created; the index is a plain field, not stored in arguments,
     * so when unset it stays 0.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;


        // Index 0 picks fragment_card_design_0, while any other value, such as 1 or -1, picks
        // fragment_card_design.
        if(index == 0){
            view = inflater.inflate(R.layout.fragment_card_design_0, container, false);
        }else {
            view = inflater.inflate(R.layout.fragment_card_design, container, false);
        }

        // Both layouts need a view with id ll_pannel, or findViewById returns null and this call
        // throws.
        view.findViewById(R.id.ll_pannel).setBackgroundResource(R.color.red);

        return view;
    }
}
