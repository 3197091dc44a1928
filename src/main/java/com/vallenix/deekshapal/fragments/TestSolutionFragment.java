/*
 * Shows a question's solution from its encrypted local copy. newInstance stores the test id and
 * the question in the arguments, and onCreate reads them back and sets the theme. onCreateView
 * picks a name for the decrypted copy in the app files directory and hands both paths and the
 * ImageView to CryptoHelper.DecryptImageTask. onDestroyView deletes that decrypted file, and a
 * click on the root view dismisses the dialog.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.models.QuestionModel;

import java.io.File;

import unnamed.CryptoHelper;

/**
 * Full-screen dialog with the solution image of one test question. The downloaded solution is
 * encrypted; it is decrypted into the app files directory while the dialog is shown and the copy is
 * deleted when it closes. A tap closes the dialog.
 */
public class TestSolutionFragment extends DialogFragment implements View.OnClickListener {

    private int testId;
    private QuestionModel question;
    /**
     * Path of the plain copy. It is null when the question has no local solution, and it is the
     * only file onDestroyView removes.
     */
    private File decryptedFile;

    public static TestSolutionFragment newInstance(int testId, QuestionModel question) {
        TestSolutionFragment fragment = new TestSolutionFragment();
        Bundle args = new Bundle();
        args.putInt("test_id", testId);
        args.putParcelable("question_extra_tag", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TestSolutionPageTheme);
        testId = getArguments().getInt("test_id");
        // The question must be present, because onCreateView reads it without a null check.
        question = getArguments().getParcelable("question_extra_tag");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_test_bookmark_pager, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // With no local solution path nothing is decrypted and the image stays empty.
        if (question.getSolutionLocalUrl() != null) {
            // With testId 7 and an encrypted file named q3.enc, the plain copy becomes
            // solution_7_q3.enc in getFilesDir().
            File encryptedFile = new File(question.getSolutionLocalUrl());
            // Named apart from the question images the MCQ pages decrypt into the same directory.
            decryptedFile = new File(getContext().getFilesDir(), "solution_" + testId + "_" + encryptedFile.getName());
            new CryptoHelper.DecryptImageTask(DeekshapalApplication.getAppContext(), encryptedFile.getAbsolutePath(), decryptedFile.getAbsolutePath(), img).execute();
        }
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // This runs on dismiss and also when the view is torn down for a configuration change. In
        // that case onCreateView decrypts again into the same name.
        super.onDestroyView();
        if (decryptedFile != null) {
            // The result of delete is not checked; a file that is already gone just gives false.
            decryptedFile.delete();
        }
    }
}
