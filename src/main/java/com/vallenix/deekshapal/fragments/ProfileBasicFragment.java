/*
 * Shows the user's profile in a tab, lets the user edit name, school, city and avatar, and sends
 * the changes to the server. After the host activity exists, a loading dialog opens and the
 * profile is requested. The response fills the fields and is kept in the profile field. The edit
 * button turns on edit mode; the toolbar's done action then collects and checks the fields, posts
 * them, and closes edit mode. After a successful update, a cropped avatar bitmap, if one is held,
 * is encoded and posted in a second request; otherwise the profile is reloaded from the network.
 * The fragment shares rootView, the host's toolbar, one progress dialog and avatarBitmap across
 * these steps, and the host must be a ProfileActivity.
 */
package com.vallenix.deekshapal.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.ProfileActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.customViews.RoundedImageView;
import com.vallenix.deekshapal.utility.UrlType;
import com.squareup.picasso.Picasso;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.CodeLabelPair;
import unnamed.Course;
import unnamed.CountedResponse;
import unnamed.ApiResponse;
import unnamed.ProfileModel;
import unnamed.CourseListModel;
import unnamed.ApiRequest;
import unnamed.VolleySingleton;

public class ProfileBasicFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes that tell the two activity results apart in onActivityResult: the image
     * chooser's result starts a crop, and the crop's result carries the bitmap.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;

    /**
     * Bundle key under which newInstance stores the url tag argument.
     */
    private static final String URL_TAG_KEY = "profile_basic_url_tag";

    private View rootView;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    private List<Course> courses;
    private ProfileModel profile;

    /**
     * Set from the crop result. While it is non-null, a successful profile update is followed by
     * an avatar upload instead of an immediate reload.
     */
    private Bitmap avatarBitmap = null;

    /**
     * Passes the tag through the arguments Bundle rather than a constructor, so the value is kept
     * when the platform recreates the fragment with the empty constructor.
     */
    public static ProfileBasicFragment newInstance(String urlTag) {
        Bundle args = new Bundle();
        args.putString(URL_TAG_KEY, urlTag);
        ProfileBasicFragment fragment = new ProfileBasicFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public ProfileBasicFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        // initViews must run first because it fills the toolbar field that setupToolbar uses; in
        // the other order, toolbar would still be null.
        initViews();
        setupToolbar(toolbar);
        return rootView;
    }

    private void initViews() {
        // Borrows the host's toolbar, so the cast throws ClassCastException if this fragment is
        // placed in any other activity.
        toolbar = ((ProfileActivity) getActivity()).getProfileToolbar();
        rootView.findViewById(R.id.img_editbtn).setOnClickListener(this);
        watchFieldForErrors(R.id.ed_profile_name);
    }

    private void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The done action exists in the toolbar from the start; setActionButtonsVisible only shows
        // it while editing.
        toolbar.findViewById(R.id.tv_action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog opened here is closed by onProfileResponse; passing true lets the first load
        // be served from the request cache.
        showProgress("");
        loadProfile(true);
    }

    /**
     * Switches the toolbar between editing, with done visible and notifications gone, and viewing,
     * which is the reverse.
     */
    private void setActionButtonsVisible(boolean editable) {
        if (editable) {
            toolbar.findViewById(R.id.tv_action_done).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.rel_notifications_container).setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.tv_action_done).setVisibility(View.GONE);
            toolbar.findViewById(R.id.rel_notifications_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the update map from the name field: first_name is always set for a non-blank name,
     * and last_name only when there are at least two words. For example, "aa bb cc" gives
     * first_name "aa" and last_name "bb cc".
     */
    private Map<String, String> collectProfileFields() {
        Map<String, String> profileFields = new HashMap<>();

        String fullName = ((EditText) rootView.findViewById(R.id.ed_profile_name)).getText().toString();
        if (fullName != null && fullName.trim().length() > 0) {
            String[] nameArray = splitFullName(fullName);
            if (nameArray != null && nameArray.length > 0) {
                // Only indexes 0 and 1 are read, because splitFullName already folds every later
                // word into index 1 and leaves the later slots null.
                for (int i = 0; i < nameArray.length; i++) {
                    if (i == 0) {
                        profileFields.put("first_name", nameArray[i]);
                    } else if (i == 1) {
                        profileFields.put("last_name", nameArray[i]);
                    }
                }
            }
        }

        return profileFields;
    }

    /**
     * Splits the trimmed text on single spaces and joins every word after the second onto the
     * second with a space. The array keeps one slot per token, so slots from 2 on stay null.
     * Repeated spaces give empty tokens: "aa  bb" splits into "aa", "", "bb", so names[1] becomes
     * " bb". Blank input returns null.
     */
    private String[] splitFullName(String fullName) {
        String[] names = null;

        if (fullName != null && fullName.trim().length() > 0) {
            String[] splittedString = fullName.trim().split(" ");
            names = new String[splittedString.length];
            for (int i = 0; i < splittedString.length; i++) {
                if (i == 0) {
                    names[0] = splittedString[i];
                } else if (i == 1) {
                    names[1] = splittedString[i];
                } else {
                    names[1] += " " + splittedString[i];
                }
            }
        }
        return names;
    }

    /**
     * Returns true only when buildValidationErrors finds nothing; otherwise it puts each message
     * on its field and returns false.
     */
    private boolean validateName(Map<String, String> fields) {
        Boolean isValid = false;
        List<CodeLabelPair> errors = buildValidationErrors(fields);
        if (errors.size() == 0) {
            isValid = true;
        } else {
            for (CodeLabelPair item : errors) {
                showFieldError(item);
            }
        }

        return isValid;
    }

    /**
     * The pair's code is used as the view id of an EditText and its label as the error text.
     */
    private void showFieldError(CodeLabelPair item) {
        ((EditText) rootView.findViewById(item.getCode()))
                .setError(item.getLabel());
    }

    /**
     * Must be given only the name keys: a map smaller than 2 means last_name is missing, so a
     * single word such as "aa" (size 1) or a blank name (size 0) gets the error.
     */
    private List<CodeLabelPair> buildValidationErrors(Map<String, String> fields) {
        List<CodeLabelPair> errors = new ArrayList<>();

        if (fields.size() < 2) {
            errors.add(new CodeLabelPair(R.id.ed_profile_name,
                    "Please provide valid First name and Last Name"));
        }

        return errors;
    }

    /**
     * Clears the error marker once the field is emptied; while the field holds text, any error
     * stays until the next validation.
     */
    private void watchFieldForErrors(int fieldId) {
        final EditText editText = (EditText) rootView.findViewById(fieldId);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().length() <= 0) {
                    editText.setError(null);
                }
            }
        });
    }

    /**
     * School and city are added only after validation, because buildValidationErrors counts map
     * entries, and with them added any name would pass. Edit mode closes before the server
     * answers; onUpdateResponse reopens it on a request error.
     */
    private void saveProfile() {
        Map<String, String> fields = collectProfileFields();
        if (validateName(fields)) {
            putSchoolAndCity(fields);
            submitProfileUpdate(fields);
            exitEditMode();
        }
    }

    private void putSchoolAndCity(Map<String, String> fields) {
        if (fields != null) {
            fields.put("school", getSchool());
            fields.put("city", getCity());
        }
    }

    /**
     * An empty field is sent as a single space rather than an empty string.
     */
    private String getCity() {
        EditText edCity = (EditText) rootView.findViewById(R.id.ed_profile_location);
        return edCity.getText().toString().isEmpty() ? " " : edCity.getText().toString();
    }

    private String getSchool() {
        EditText edSchool = (EditText) rootView.findViewById(R.id.ed_profile_school);
        return edSchool.getText().toString().isEmpty() ? " " : edSchool.getText().toString();
    }

    private void onEditClicked() {
        enableEditMode();
    }

    private void enableEditMode() {
        setActionButtonsVisible(true);
        setEditable(true);
    }

    /**
     * The keyboard is hidden only while the fragment is attached, because getActivity would
     * otherwise return null.
     */
    private void exitEditMode() {
        setActionButtonsVisible(false);
        setEditable(false);
        if (isAdded()) {
            AppUtils.hideKeyboard((EditText) rootView.findViewById(R.id.ed_profile_name), getActivity());
        }
    }

    /**
     * On Android, making a view focusable in touch mode also makes it focusable, so one call is
     * enough to allow typing.
     */
    private void enableTextEditing(EditText editText) {
        editText.setFocusableInTouchMode(true);
    }

    /**
     * On Android, clearing focusable also clears focusable in touch mode, which undoes
     * enableTextEditing.
     */
    private void disableTextEditing(EditText editText) {
        editText.setFocusable(false);
    }

    /**
     * The picture only takes clicks in edit mode, so an avatar can be picked only while editing.
     * INVISIBLE keeps the edit button's layout space, so the fields do not shift.
     */
    private void setEditable(boolean editable) {
        if (editable) {
            enableTextEditing((EditText) rootView.findViewById(R.id.ed_profile_name));
            enableTextEditing((EditText) rootView.findViewById(R.id.ed_profile_school));
            enableTextEditing((EditText) rootView.findViewById(R.id.ed_profile_location));
            ((EditText) rootView.findViewById(R.id.ed_profile_name)).requestFocus();
            rootView.findViewById(R.id.img_editbtn).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.img_profile_pic).setOnClickListener(this);
        } else {
            disableTextEditing((EditText) rootView.findViewById(R.id.ed_profile_name));
            disableTextEditing((EditText) rootView.findViewById(R.id.ed_profile_school));
            disableTextEditing((EditText) rootView.findViewById(R.id.ed_profile_location));
            rootView.findViewById(R.id.img_profile_pic).setOnClickListener(null);

            rootView.findViewById(R.id.img_editbtn).setVisibility(View.VISIBLE);
        }

        onEditableChanged(editable);

    }

    private void onEditableChanged(boolean editable) {
    }

    private String[] getCourseNames() {
        String[] courseNames = new String[courses.size()];
        for (int i = 0; i < courses.size(); i++) {
            courseNames[i] = courses.get(i).getCourseName();
        }
        return courseNames;
    }

    private void onCoursesLoaded() {
    }

    private int getSavedCourseIndex() {
        return indexOfCourse(AppUtils.getPreference(getActivity(), "COURSE_ID_TAG"));
    }

    private boolean hasCourseChanged(int index) {
        int oldIndex = getSavedCourseIndex();
        return oldIndex >= 0 && oldIndex != index;
    }

    private void onProgramChangeConfirmed() {
    }

    private void showChangeProgramDialog() {
        final ApplicationDefaultDialogFragment dialog = ApplicationDefaultDialogFragment
                .newInstance(getString(R.string.change_program_title),
                        getString(R.string.program_change_warning_msg), getString(R.string.cancel_text),
                        getString(R.string.continue_caps_text));

        dialog.setButtonListener(new ApplicationDefaultDialogFragment.ButtonListener() {
            @Override
            public void onRightButtonClicked() {
                onProgramChangeConfirmed();
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }

            @Override
            public void onLeftButtonClicked() {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });

        dialog.show(getChildFragmentManager(), "warningDialog");

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onProgramChangeConfirmed();
            }
        });
    }

    /**
     * A null profile leaves every view unchanged. The "" + concatenation turns a null email or
     * phone into the text "null".
     */
    private void bindProfile(ProfileModel profile) {
        if (profile != null) {
            ((ProfileActivity) getActivity()).setCenterTitle(profile.getFirstName());
            ((EditText) rootView.findViewById(R.id.ed_profile_name)).setText(profile.getFirstName() + " " + profile.getLastName());
            ((EditText) rootView.findViewById(R.id.ed_profile_email)).setText("" + profile.getEmail());
            ((EditText) rootView.findViewById(R.id.ed_profile_phone)).setText("" + profile.getPhone());

            onProfileLoaded(profile);

            bindSchool(profile);
            bindLocation(profile);

            // An image is loaded only when a URL is present, with the default avatar shown while
            // loading and on failure. A cropped preview can therefore be replaced when a profile
            // that has an image is bound again.
            if (profile.getSocialImage() != null) {
                Picasso.with(DeekshapalApplication.getAppContext())
                        .load(profile.getSocialImage()).placeholder(R.drawable.avatar_default_user)
                        .error(R.drawable.avatar_default_user)
                        .into(((ImageView) rootView.findViewById(R.id.img_profile_pic)));
            }
        }
    }

    private String courseNameForId(String id) {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getCourseId().equals(id)) {
                    return courses.get(i).getCourseName();
                }
            }
        }
        return "";
    }

    private int indexOfCourse(String id) {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getCourseId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void onProfileLoaded(ProfileModel profile) {
    }

    /**
     * School and city are set only when non-null, so a null value keeps the text already in the
     * field.
     */
    private void bindSchool(ProfileModel profile) {
        if (profile != null && profile.getSchool() != null) {
            ((EditText) rootView.findViewById(R.id.ed_profile_school)).setText(profile.getSchool());
        }
    }

    private void bindLocation(ProfileModel profile) {
        if (profile != null && profile.getCity() != null) {
            ((EditText) rootView.findViewById(R.id.ed_profile_location)).setText(profile.getCity());
        }
    }

    /**
     * Creates one dialog lazily and reuses it, so repeated calls change the message of the same
     * dialog and never stack dialogs.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * With checkCache false, the cached entry is removed first. Volley keys entries as method plus
     * ":" plus URL, and GET is 0, so the key is "0:" followed by the endpoint. The request is also
     * marked not cacheable, so the reload goes to the network.
     */
    private void loadProfile(boolean checkCache) {
        String url = ApiUrls.endpointFor(UrlType.PROFILE);
        if (!checkCache) {
            VolleySingleton.getInstance(getActivity()).getRequestQueue().getCache()
                    .remove(Request.Method.GET + ":" + url);
        }

        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setMethod(Request.Method.GET);
        request.setResponse(new ProfileModel());
        request.setCacheable(checkCache);
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onProfileResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * Results are ignored once the fragment is detached, because the views and activity would no
     * longer be there. The dialog is hidden on both paths.
     */
    private void onProfileResponse(ApiRequest request) {
        if (isAdded()) {
            AppUtils.log(request.getMessage());
            // A zero status is the success path, where the result is cast to the model type set in
            // loadProfile.
            if (request.getStatus() == 0) {
                ProfileModel profile = (ProfileModel) request.getResponse();

                bindProfile(profile);
                setProfile(profile);
            } else {
                request.getMessage();
                // On failure the response object holds the server's error. The + "" turns a
                // missing errorMessage detail into "null" rather than throwing.
                ApiResponse errorResponse = request.getResponse();
                if (errorResponse != null && errorResponse.getError() != null) {
                    String errorMessage = errorResponse.getError().getDetails().get("errorMessage") + "";
                    DeviceUtils.handleErrorCode(getActivity(), errorResponse.getError().getCode());
                    AppUtils.showToast(getActivity(), errorMessage);
                }
            }

            hideProgress();
        }
    }

    private void setProfile(ProfileModel profile) {
        this.profile = profile;
    }

    private ProfileModel getProfile() {
        return this.profile;
    }

    /**
     * The profile picture is registered here only while edit mode is on; the edit button is always
     * registered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_editbtn:
                onEditClicked();
                break;
            case R.id.img_profile_pic:
                pickImage();
                break;
        }
    }

    /**
     * The chooser's result comes back to this fragment's onActivityResult under
     * REQUEST_PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select profile picture."), REQUEST_PICK_IMAGE);
    }

    /**
     * Cancelled results match neither branch and are ignored. A picked image is passed to the crop
     * step, and a finished crop gives the bitmap in the "data" extra because the crop intent asked
     * for return-data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                //Display an error
                AppUtils.showToast(getActivity(), "Invalid File");
            } else {
                cropImage(data.getData());
            }

        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CROP_IMAGE && data != null) {
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                if (extras != null) {
                    avatarBitmap = extras.getParcelable("data");
                    showAvatar(avatarBitmap);
                } else {
                    AppUtils.showToast(getActivity(), "Error in setting image!");
                }
            }
        }
    }

    /**
     * Only updates the on-screen preview; the bitmap is uploaded after the next successful profile
     * save.
     */
    private void showAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            ((RoundedImageView) rootView.findViewById(R.id.img_profile_pic)).setImageBitmap(bitmap);
        }
    }

    private void getImageExtension(Uri uri) {
        ContentResolver cR = getActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getExtensionFromMimeType(cR.getType(uri));


    }

    /**
     * Crop the image in android
     */
    void cropImage(Uri capturedUri) {
        //call the standard crop action intent (the user device may not support it)
        try {
            // The crop action is not guaranteed to have a handler on every device; when none
            // exists, startActivityForResult throws ActivityNotFoundException and the user sees a
            // toast.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(capturedUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect ratio
            cropIntent.putExtra("aspectX", 1);
            // A 1:1 ratio with a 160 by 160 output gives a small square bitmap that is small
            // enough to come back inline in the result Intent.
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 160);
            cropIntent.putExtra("outputY", 160);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
        }
        catch (ActivityNotFoundException anfe) {
            String errorMessage = getString(R.string.crop_unsupported_msg);
            AppUtils.showToast(getActivity(), errorMessage);
        }
    }

    /**
     * Compresses at JPEG quality 100, Base64-encodes without chunking (false means no line
     * breaks), and prefixes a data-URI header so the whole value fits in one form parameter.
     */
    private String encodeBitmapBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();

        return "data:image/png;base64," + StringUtils.newStringUtf8(Base64.encodeBase64(byteArrayImage, false));
    }

    private void loadCourses() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.COURSE));
        request.setMethod(Request.Method.GET);
        request.setResponse(new CourseListModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onCoursesResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    private void onCoursesResponse(ApiRequest request) {
        if (isAdded()) {
            AppUtils.log(request.getMessage());
            if (request.getStatus() == 0) {
                CourseListModel courseListModel = (CourseListModel) request.getResponse();
                applyCourses(courseListModel);
                loadProfile(false);
                DeviceUtils.checkForAppUpdate(getActivity(), request.getHeaders());
            } else {
                request.getMessage();
                ApiResponse errorResponse = request.getResponse();
                if (errorResponse != null && errorResponse.getError() != null) {
                    String errorMessage = errorResponse.getError().getDetails().get("errorMessage") + "";
                    DeviceUtils.handleErrorCode(getActivity(), errorResponse.getError().getCode());
                    AppUtils.showToast(getActivity(), errorMessage);
                }
                hideProgress();
            }
        }
    }

    private void applyCourses(CourseListModel courseListModel) {
        if (courseListModel != null && courseListModel.getCourses() != null) {
            if (courseListModel.getCourses().size() >= 2 && !AppUtils.keepFirstCourse) {
                removeDefaultCourse(courseListModel.getCourses());
            }
            setCourses(courseListModel.getCourses());
            onCoursesLoaded();
        }
    }

    /**
     * A null id falls back to the stored value, so the preference is rewritten with itself. The
     * update map built by saveProfile has no course_id, so that is what happens after a profile
     * save.
     */
    private void saveCourseId(String courseId) {
        if (courseId == null) {
            courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_TAG");
        }
        AppUtils.savePreference(getActivity(), "COURSE_ID_TAG", courseId);
    }

    private void removeDefaultCourse(List<Course> courses) {
        if (courses != null && courses.size() > 1) {
            courses.remove(0);
        }
    }

    private void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    //*************** submit profile update **********************

    private void submitProfileUpdate(Map<String, String> extras) {
        showProgress("Loading...");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.profileUpdateUrl());
        request.setMethod(Request.Method.POST);
        request.setResponse(new CountedResponse());
        request.setApiVersion(3);
        request.setParams(extras);
        request.setCallback(new ApiClient.RequestCallback() {

            @Override
            public void onResponse(ApiRequest request) {
                onUpdateResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * Success needs both a transport status of 0 and a payload code of 200. With a pending avatar,
     * the upload follows and the dialog stays open; otherwise the profile is reloaded from the
     * network, which also hides the dialog. On a request error, the last loaded profile is bound
     * again, which puts back the saved values over the user's edits, and edit mode is reopened so
     * the user can retry.
     */
    private void onUpdateResponse(ApiRequest request) {
        if (isAdded()) {
            AppUtils.log(request.getMessage());
            if (request.getStatus() == 0) {
                CountedResponse response = (CountedResponse) request.getResponse();
                if (response.getData().getCode() == 200) {
                    if (avatarBitmap != null) {
                        uploadSocialImage(encodeBitmapBase64(avatarBitmap));
                    } else {
                        AppUtils.showToast(getActivity(), response.getData().getMessage());

                        loadProfile(false);
                        saveCourseId(request.getParams().get("course_id"));
                        exitEditMode();
                    }
                } else {
                    // Any other code is the server's refusal: its message is shown and the edits
                    // stay open.
                    AppUtils.showToast(getActivity(), response.getData().getMessage());
                    hideProgress();
                }
            } else {
                request.getMessage();
                ApiResponse errorResponse = request.getResponse();
                if (errorResponse != null && errorResponse.getError() != null) {
                    String errorMessage = errorResponse.getError().getDetails().get("errorMessage") + "";
                    bindProfile(getProfile());
                    enableEditMode();
                    DeviceUtils.handleErrorCode(getActivity(), errorResponse.getError().getCode());
                    AppUtils.showToast(getActivity(), errorMessage);
                }
                hideProgress();
            }
        }
    }

    /**
     * Posts the encoded image as the only parameter, social_image. Unlike the other requests here
     * it sets no API version, so ApiRequest's default applies.
     */
    private void uploadSocialImage(String image) {
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.avatarUpdateUrl());
        request.setMethod(Request.Method.POST);
        request.setResponse(new CountedResponse());

        Map<String, String> map = new HashMap<>();
        map.put("social_image", image);
        request.setParams(map);

        request.setCallback(new ApiClient.RequestCallback() {

            @Override
            public void onResponse(ApiRequest request) {
                onSocialImageResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * Follows the same success rule as onUpdateResponse. On a request error the profile is
     * reloaded from the network and edit mode reopens; avatarBitmap is still held, so the next
     * successful save tries the upload again.
     */
    private void onSocialImageResponse(ApiRequest request) {
        if (isAdded()) {
            AppUtils.log(request.getMessage());
            if (request.getStatus() == 0) {
                CountedResponse response = (CountedResponse) request.getResponse();
                if (response.getData().getCode() == 200) {
                    AppUtils.showToast(getActivity(), response.getData().getMessage());

                    loadProfile(false);
                    exitEditMode();
                } else {
                    AppUtils.showToast(getActivity(), response.getData().getMessage());
                    hideProgress();
                }
            } else {
                request.getMessage();
                ApiResponse errorResponse = request.getResponse();
                if (errorResponse != null && errorResponse.getError() != null) {
                    String errorMessage = errorResponse.getError().getDetails().get("errorMessage") + "";
                    loadProfile(false);
                    enableEditMode();
                    AppUtils.showToast(getActivity(), errorMessage);
                    DeviceUtils.handleErrorCode(getActivity(), errorResponse.getError().getCode());
                }
                hideProgress();
            }
        }
    }
}
