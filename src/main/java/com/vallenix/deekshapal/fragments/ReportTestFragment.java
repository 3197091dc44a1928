/*
 * Shows a dialog listing three kinds of problem a user can report for one question, which
 * newInstance passes in through the arguments. Tapping a row posts the question id and a type code
 * to the solution store endpoint; any other tap on the dialog's view dismisses it. A single lazily
 * created ProgressDialog is shown while the request runs and dismissed in the response handler
 * before the result toast, and again in onDestroy.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.models.QuestionModel;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;

public class ReportTestFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Null until onCreate reads it from the arguments; reportIssue reads its id.
     */
    private QuestionModel question = null;
    private ProgressDialog progressDialog = null;

    /**
     * The question goes into the arguments bundle rather than a field, so onCreate can read it
     * back each time the fragment is created from those arguments.
     */
    public static ReportTestFragment newInstance(QuestionModel question) {
        ReportTestFragment reportTestFragment = new ReportTestFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("question_extra_tag", question);
        reportTestFragment.setArguments(bundle);
        return reportTestFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TestSolutionPageTheme);
        // getArguments() is non-null only when newInstance set it, and this key must match the one
        // written there.
        question = getArguments().getParcelable("question_extra_tag");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_report, container, false);
        bindIssueViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The three rows map to type codes 1, 2 and 3; the default branch also takes clicks on the
        // root view registered in bindIssueViews, which dismiss without reporting.
        switch (view.getId()) {
            case R.id.layout_incorrect:
                reportIssue("1");
                break;
            case R.id.layout_gramatical_error:
                reportIssue("2");
                break;
            case R.id.layout_inappropriate_explanation:
                reportIssue("3");
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * The three rows share one row layout, so each is filled by looking up tv_issue and iv_issue
     * inside that row rather than in the whole view.
     */
    public void bindIssueViews(View view) {
        View incorrectView = view.findViewById(R.id.layout_incorrect);
        View inappropriateExpView = view.findViewById(R.id.layout_inappropriate_explanation);
        View gramaticalErrorView = view.findViewById(R.id.layout_gramatical_error);
        ((TextView) incorrectView.findViewById(R.id.tv_issue)).setText(getString(R.string.incorrect_answer));
        ((TextView) inappropriateExpView.findViewById(R.id.tv_issue)).setText(getString(R.string.inappropriate_explanation));
        ((TextView) gramaticalErrorView.findViewById(R.id.tv_issue)).setText(getString(R.string.gramatical_error));
        ((ImageView) incorrectView.findViewById(R.id.iv_issue))
                .setImageResource(R.drawable.incorrect_answer);
        ((ImageView) inappropriateExpView.findViewById(R.id.iv_issue))
                .setImageResource(R.drawable.inappropriate);
        ((ImageView) gramaticalErrorView.findViewById(R.id.iv_issue))
                .setImageResource(R.drawable.grammer_error);
        // Only the inappropriate-explanation row hides its divider.
        inappropriateExpView.findViewById(R.id.divider_view).setVisibility(View.GONE);
        incorrectView.setOnClickListener(this);
        inappropriateExpView.setOnClickListener(this);
        gramaticalErrorView.setOnClickListener(this);
        // Taps on the root outside any row reach the default branch of onClick.
        view.setOnClickListener(this);
    }

    private void reportIssue(String errorType) {
        showProgress("Reporting error...");
        Map<String, String> params = new HashMap<>();
        // Prefixing an empty string turns the id into a String, since params holds only strings.
        params.put("test_questions_id", "" + question.getQuestionId());
        params.put("error_type", errorType);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.solutionStoreUrl());
        request.setMethod(Request.Method.POST);
        request.setResponse(new ApiResponse());
        request.setParams(params);
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleReportResponse(request);
            }
        });
        new ApiClient().execute(request);
    }

    /**
     * The dialog stays open whatever the outcome: only the progress dialog is dismissed and a
     * toast shown. Toasts use the application context, which stays valid after this fragment is
     * gone.
     */
    private void handleReportResponse(ApiRequest request) {
        hideProgress();
        AppUtils.log(request.getMessage());
        Context context = DeekshapalApplication.getAppContext();
        if(request.getStatus() == 0) {
            // Status 0 with isSuccess false still gets the failure toast.
            if (request.getResponse().isSuccess() == true) {
                AppUtils.showToast(context, "Error reported sucessfully");
            } else {
                AppUtils.showToast(context, "There was a problem in reporting error");
            }
        } else {
            // The request's message is the fallback, replaced by the errorMessage detail when the
            // response carries an error.
            String message = request.getMessage();
            ApiResponse apiResponse = request.getResponse();
            if(apiResponse != null) {
                if(apiResponse.getError() != null) {
                    String errorMessage = apiResponse.getError().getDetails().get("errorMessage");
                    message = "" + errorMessage;
                }
            }
            AppUtils.showToast(context, message);
        }
    }

    private void showProgress(String message) {
        // Created once and reused, so later reports show the same dialog with a new message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        // The null check matters because onDestroy calls this even when no report was ever made.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog belongs to the activity's window: it goes with it, and the answer's later
        // dismiss has nothing left to remove.
        hideProgress();
    }


}
