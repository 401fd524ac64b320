/*
 * Holds a colour, an image resource and a title given through setters, and pushes them into the
 * bound views in onCreateView. The setters only store values, so a change made after the view
 * exists does not reach the views shown until the view is created again.
 */
package com.elvato.tcpalead.fragments.tutorial;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elvato.tcpalead.R;

/**
 * One tutorial page: an image and a title on the page's colour. The values are set before the
 * view exists and applied when it is created.
 */
public class TutorialPageFragment extends Fragment {
    @BindView(R.id.tutorial_page_layout)
    ConstraintLayout layout;
    @BindView(R.id.tutorial_page_image)
    ImageView imageView;
    @BindView(R.id.tutorial_page_title)
    TextView titleLabel;

    private Unbinder unbinder;

    /**
     * These are the defaults until a setter runs: colour 0 is fully transparent, and a null title
     * leaves the label blank.
     */
    private int color = 0;
    private int image = 0;
    private String title = null;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        // Binding must come before the three lines below, which write into the bound views.
        unbinder = ButterKnife.bind(this, view);

        layout.setBackgroundColor(color);
        imageView.setImageResource(image);
        titleLabel.setText(title);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; the next onCreateView binds them again and reapplies the
        // stored values.
        unbinder.unbind();
    }
}
