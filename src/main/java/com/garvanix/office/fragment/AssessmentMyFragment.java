/*
 * Shows the logged-in user's profile (name, account number, phone, role and avatar), read from
 * static Config fields each time the fragment resumes. onCreateView binds the views and makes the
 * fragment the click listener for the toolbar cancel icon and the bottom button. The button opens
 * a confirmation dialog. Confirming clears the saved login entries, starts
 * RegularAssessmentLoginActivity and finishes the host activity. The cancel icon only finishes the
 * host activity.
 */
package com.garvanix.office.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.client.AppConstants;
import com.welbefen.client.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvanix.office.R;
import com.garvanix.office.activity.RegularAssessmentLoginActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.AssessmentEntity;
import com.garvanix.office.util.MyUtil;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

public class AssessmentMyFragment extends Fragment implements View.OnClickListener {

    private LinearLayout imNoData;
    private RelativeLayout no_result;
    AssessmentEntity dataEntity;
    TextView loginOutBtnTv = null;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_tv:
                // A second tap arriving within the utility's double-click window is dropped, so
                // two confirmation dialogs cannot stack.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                // The returned array is used positionally: element 0 is the view that receives the
                // confirm listener and element 1 is the Dialog to dismiss, so the casts below
                // depend on that order.
                final Object[] obj = MyDialog.returnLDialog(getActivity(), "取消授权", "是否确认取消授权", null, "", "确定", true);
                ((View) obj[0]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) obj[1]).dismiss();
                        // Passes empty values with the UserName and isLogin keys, which is what
                        // signs the user out locally before the login screen opens.
                        GlobalParameter.saveLocalData(getActivity(), "UserName", "", "isLogin", "");
                        Intent intent = new Intent(getActivity(), RegularAssessmentLoginActivity.class);
                        startActivity(intent);
                        // Finishing after startActivity removes this screen, so pressing back on
                        // the login screen does not return to the signed-out profile.
                        getActivity().finish();
                    }
                });
                break;
            case R.id.toolbar_cancel:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    TextView nameTv, userAccountTv, phoneTv, roleTv;
    private RoundImageView imageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assessment_my_fm_ly, container, false);
        view.findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        no_result = (RelativeLayout) view.findViewById(R.id.no_result);
        imNoData = (LinearLayout) view.findViewById(R.id.imNoData);
        loginOutBtnTv = (TextView) view.findViewById(R.id.btn_tv);
        // The label is set here rather than left to the layout, so the layout's own text for this
        // button never shows.
        loginOutBtnTv.setText("取消授权");
        loginOutBtnTv.setOnClickListener(this);
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        userAccountTv = (TextView) view.findViewById(R.id.user_id_tv);
        phoneTv = (TextView) view.findViewById(R.id.phone_tv);
        roleTv = (TextView) view.findViewById(R.id.job_tv);
        imageView = (RoundImageView) view.findViewById(R.id.head_pic);
        return view;
    }

    private void getDataList() {

    }

    /**
     * Each view is written only when its Config value is non-empty, so an empty value leaves
     * whatever the view already shows, either the layout default or a value from an earlier
     * resume.
     */
    private void getHeaderData() {
        if (!TextUtils.isEmpty(Config.loginUserNameAs))
            nameTv.setText(Config.loginUserNameAs);
        if (!TextUtils.isEmpty(Config.userNo))
            userAccountTv.setText(Config.userNo);
        if (!TextUtils.isEmpty(Config.userTelphone))
            phoneTv.setText(Config.userTelphone);
        if (!TextUtils.isEmpty(Config.userRoleName))
            roleTv.setText(Config.userRoleName);
        // Universal Image Loader fetches the avatar asynchronously, using the shared display
        // options and first-display listener from AppConstants.
        if (!TextUtils.isEmpty(Config.headUrl))
            ImageLoader.getInstance().displayImage(Config.headUrl, imageView, AppConstants.USER_GESTURE_AVATAR_OPTIONS, AppConstants.animateFirstListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views used by getHeaderData come from onCreateView, which runs before onResume; the
        // isAdded check also skips the update when the fragment is not attached.
        if (isAdded()) {
            getHeaderData();
        }
    }
}
