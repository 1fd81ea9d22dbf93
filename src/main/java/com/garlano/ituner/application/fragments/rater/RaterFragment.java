/*
 * A two-answer prompt screen whose layout and reported result depend on a type stored in its
 * arguments. newInstance stores the type, onCreateView inflates the matching layout and wires the
 * yes and no views to onClick, and onClick passes the answer to the host through
 * RaterFragmentListener. The host context must implement that interface, because onAttach throws
 * for any other context, and the listener is dropped again in onDetach.
 */
package com.garlano.ituner.application.fragments.rater;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlano.itunerlib.R;

public class RaterFragment extends Fragment implements View.OnClickListener{

	public static final int TYPE_ENJOY = 0;
	public static final int TYPE_RATE = 1;
	private static final String ARG_TYPE = "ARG_TYPE";

	private RaterFragmentListener mListener;

	/**
	 * Falls back to TYPE_ENJOY when no arguments were set, for example when the fragment is built
	 * with the plain constructor instead of newInstance.
	 */
	private int getType(){
		if (getArguments() != null) {
			return getArguments().getInt(ARG_TYPE, TYPE_ENJOY);
		} else {
			return TYPE_ENJOY;
		}
	}

	public static RaterFragment newInstance(int raterType) {
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE,raterType);
		RaterFragment fragment = new RaterFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof RaterFragmentListener) {
			mListener = (RaterFragmentListener) context;
		} else {
			throw new RuntimeException("Context must be of type RaterFragmentListener");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int raterType = getType();
		// Any type other than TYPE_ENJOY, not just TYPE_RATE, is routed to onRateResult.
		if(id == R.id.tv_rater_yes) {
			if(mListener != null){
				if (raterType == TYPE_ENJOY) {
					mListener.onEnjoyResult(true);
				} else {
					mListener.onRateResult(true);
				}
			}
		} else if(id == R.id.tv_rater_no) {
			if(mListener != null){
				if (raterType == TYPE_ENJOY) {
					mListener.onEnjoyResult(false);
				} else {
					mListener.onRateResult(false);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		int raterType = getType();
		View root = inflater.inflate(raterType == TYPE_ENJOY ? R.layout.fragment_rater_enjoy : R.layout.fragment_rater_rate, container, false);
		View btnYes = root.findViewById(R.id.tv_rater_yes);
		// The null checks let a layout leave out either button without crashing.
		if (btnYes != null) btnYes.setOnClickListener(this);
		View btnNo = root.findViewById(R.id.tv_rater_no);
		if (btnNo != null) btnNo.setOnClickListener(this);
		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a click arriving after detachment is ignored by the null checks in
		// onClick.
		mListener = null;
	}

	public interface RaterFragmentListener {
		void onEnjoyResult(boolean appLiked);
		void onRateResult(boolean takeAction);
	}

}
