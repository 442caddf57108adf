/*
 * Lets the user edit a profile's first name, last name, birth date and avatar, then saves it and
 * hands the updated profile back to the hosting activity. onCreate parses the profile from the
 * JSON in the fragment arguments, and onViewCreated fills the form and wires the click handlers. A
 * new avatar comes from the camera, the gallery or the system photo picker, passes through the
 * UCrop cropper in onActivityResult, and ends up in photoUri and the avatar view. saveProfile
 * optionally uploads the cropped file, writes the returned image id into the profile, sends the
 * profile to the repository and finishes the activity with the result as JSON. pendingPhotoPath
 * links launching the camera to its result and is kept in saved instance state so it survives
 * recreation.
 */
package com.mirotra.customer.core.profile.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.yalantis.ucrop.UCrop;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.helpers.StyledDatePickerDialog;
import com.mirotra.customer.core.common.misc.ContextMenuItem;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;
import com.mirotra.customer.core.common.utils.ImageFileUtils;
import com.mirotra.customer.core.common.utils.PathUtils;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.store.network.dtos.ImageDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import analytics.Analytics;

import api.ApiResponse;

import rx.Single;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditProfileFragment extends BaseFragment {

    private static final String SCREEN_NAME = "EditProfileFragment";

    /**
     * Parsed in onCreate from the "profile" argument and mutated in place by the name, date and
     * photo handlers. It stays null when no JSON was given, and then no edit listeners are set and
     * saveProfile does nothing.
     */
    private ProfileDto profile;
    /**
     * URI of the cropped image. Only the CROP_PHOTO result sets it, and clearPhoto resets it.
     * While it is non-null, saveProfile tries to upload that file.
     */
    private Uri photoUri;
    /**
     * Holds the "file:" prefix plus the absolute path of the file the camera app writes to.
     * launchCamera sets it, and the TAKE_PHOTO result reads it once and then sets it back to null.
     */
    private String pendingPhotoPath;
    /**
     * Registered as a field initializer so the launcher exists before the fragment starts. Every
     * result goes to onPhotoPicked, including the null URI that comes back when the user cancels.
     */
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onPhotoPicked(uri));

    private ImageView avatarView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText birthdayEdit;

    /**
     * Built in onViewCreated. Its loading state also serves as the guard against starting a second
     * save while one is running.
     */
    private LoadingStateController loadingStateHelper;

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * The toolbar checkmark and the save button do the same thing. The loading guard in
     * saveProfile turns repeated taps during a save into no-ops.
     */
    private void onToolbarSubmitClicked(View submitButton) {
        saveProfile();
    }

    private void onSaveButtonClicked(View saveButton) {
        saveProfile();
    }

    private void onAvatarClicked(View avatar) {
        showPhotoOptions();
    }

    /**
     * Seeds the picker with the date already in the field. If the parse yields null, the picker
     * starts from today's month and day.
     */
    private void onBirthdayClicked(View anchor) {
        Date date = DateFormatter.parse(birthdayEdit.getText().toString(), true);
        showBirthDatePicker(date);
    }

    /**
     * On first focus, the picker opens at once. A later tap on an already focused field does not
     * change focus, so a click listener is added to reopen the picker, and it is removed again
     * when the field loses focus.
     */
    private void onBirthdayFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            Date date = DateFormatter.parse(birthdayEdit.getText().toString(), true);
            showBirthDatePicker(date);
            // while focused, a single click also opens the date picker
            v.setOnClickListener(this::onBirthdayClicked);
        } else {
            v.setOnClickListener(null);
        }
    }

    /**
     * DatePicker months are zero-based, as Calendar.set expects, so picking 15 March arrives as
     * month 2. The calendar is the UTC one prepared in showBirthDatePicker, so its time-of-day
     * fields carry over into the stored date.
     */
    private void onBirthDateSet(Calendar calendar, DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        setBirthDate(calendar.getTime());
    }

    /**
     * Writes the JSON under the same "profile" key that newInstance uses. If the fragment is no
     * longer attached, nothing is returned and the activity is not finished.
     */
    private void finishWithProfile(ProfileDto userModel) {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent result = new Intent();
            String profileJson = JsonUtils.toJson(userModel);
            result.putExtra("profile", profileJson);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    /**
     * Switches back from the loading view so the user can correct the form and save again, then
     * shows a dialog built from the error.
     */
    private void showSaveError(Throwable throwable) {
        loadingStateHelper.showContent();
        showDialog(ErrorMessages.createErrorDialog(throwable, this));
    }

    /**
     * Maps an upload response to the image id carried in its result.
     */
    private static String extractImageId(ApiResponse<ImageDto> response) {
        return response.result.imageId;
    }

    /**
     * A null or empty id clears the image instead of storing an ImageDto that has an empty id.
     */
    private void setImageId(String imageId) {
        profile.image = TextUtils.isEmpty(imageId) ?
            null :
            new ImageDto(imageId);
    }

    /**
     * Sends the whole mutated profile. A new image id reaches it through setImageId, which runs in
     * the upload step before this call.
     */
    private Single<ProfileDto> uploadProfile(String imageId) {
        return Application.getInstance().getProfileRepository().updateProfile(profile);
    }

    private void onRemovePhotoConfirmed(DialogInterface dialog) {
        clearPhoto();
    }

    private void onTakePhotoConfirmed(FragmentActivity activity, DialogInterface dialog) {
        launchCamera(activity);
    }

    private void onChoosePhotoConfirmed(FragmentActivity activity, DialogInterface dialog) {
        choosePhotoFromGallery(activity);
    }

    /**
     * Builds fragment with given profile and layout.
     * @param profile serialized profile
     * @return the new fragment
     */
    public static EditProfileFragment newInstance(String profile) {
        // The layout id is passed in the same bundle as the profile JSON that onCreate reads back.
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_edit);
        args.putString("profile", profile);

        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showBirthDatePicker(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Uses UTC to match the calendar in setBirthDate, so a stored date and its picker day
        // agree.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (date != null) {
            calendar.setTime(date);
        }
        // The dialog always opens at year 1904. Only the month and day come from the given date,
        // or from today when it is null.
        StyledDatePickerDialog dlg = new StyledDatePickerDialog(DialogThemeHelper.getDatePickerTheme(requireContext()),
            (view, year, month, dayOfMonth) -> onBirthDateSet(calendar, view, year, month, dayOfMonth),
            1904,
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            true);
        dlg.setTitle("");
        // Caps the selectable date at the current moment, so future days cannot be picked.
        dlg.getDatePicker().setMaxDate(new Date().getTime());
        showDialog(dlg);
        dlg.show();
    }

    /**
     * Drops both the server image and any local crop. The next save then sends no image, and the
     * photo menu no longer offers "remove".
     */
    private void clearPhoto() {
        profile.image = null;
        photoUri = null;

        // avatar placeholder
        Drawable photoPlaceholder = DrawableHelper.getTintedDrawable(R.drawable.ic_avatar_placeholder, R.color.icon_color_primary);
        avatarView.setImageDrawable(photoPlaceholder);
    }

    /**
     * Reads the names into the profile, then builds a Single that yields the image id to save.
     * Example: with no new crop and an existing id "abc", the chain runs just("abc") and then
     * updateProfile. With a cropped file on disk, it uploads the file first and stores the
     * returned id through setImageId.
     */
    private void saveProfile() {
        if (loadingStateHelper.isLoading() || profile == null) {
            return;
        }
        loadingStateHelper.showLoading();

        // update profile name fields
        profile.firstName = firstNameEdit.getText().toString();
        profile.lastName = lastNameEdit.getText().toString();

        Single<String> imageUploadPipeline;
        // RxJava 1 allows a null item, so a profile without an image still flows through flatMap.
        if (profile.image == null) {
            imageUploadPipeline = Single.just(null);
        } else {
            imageUploadPipeline = Single.just(profile.image.imageId);
        }

        // If the resolved path has no file, the plain pipeline is kept. Because a crop has already
        // nulled profile.image, the profile is then saved without an image.
        if (photoUri != null) {
            String path = PathUtils.getPath(getActivity(), photoUri);
            File photoFile = new File(path);
            if (photoFile.exists()) {
                // doOnSuccess writes the new id into the profile before flatMap runs
                // updateProfile, which sends that profile.
                imageUploadPipeline = Application.getInstance().getProfileRepository()
                                                 .uploadImage(photoFile)
                                                 .map(EditProfileFragment::extractImageId)
                                                 .doOnSuccess(imageId -> setImageId(imageId));
            }
        }

        // An error in either the upload or the update ends in showSaveError. Success finishes the
        // activity with the saved profile.
        addSubscription(imageUploadPipeline
            .flatMap(imageId -> uploadProfile(imageId))
            .subscribe(userModel -> finishWithProfile(userModel),
                throwable -> showSaveError(throwable)));
    }

    /**
     * "Remove" is listed only when there is a stored image id or a local crop. "Take photo" is
     * listed only when an app can handle image capture. "Choose photo" is always listed.
     */
    private void showPhotoOptions() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        List<ContextMenuItem> items = new ArrayList<>();
        if ((profile.image != null && !TextUtils.isEmpty(profile.image.imageId))
                || photoUri != null
        ) {
            items.add(new ContextMenuItem(getString(R.string.all_button_remove), dialog -> onRemovePhotoConfirmed(dialog)));
        }
        Intent intent = createCameraIntent(activity);
        if (intent != null) {
            items.add(new ContextMenuItem(getString(R.string.all_button_takePhoto), dialog -> onTakePhotoConfirmed(activity, dialog)));
        }

        items.add(new ContextMenuItem(getString(R.string.all_button_choosePhoto), dialog -> onChoosePhotoConfirmed(activity, dialog)));

        showDialog(DialogHelper.createContextMenuDialog(items, activity));
    }

    /**
     * The permission request uses code 201, which onRequestPermissionsResult matches in order to
     * call this method again once access is granted.
     */
    private void launchCamera(FragmentActivity activity) {
        Intent intent = createCameraIntent(activity);
        if (intent != null) {
            if (ContextCompat.checkSelfPermission(Application.getInstance().getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                File file = ImageFileUtils.createImageFile();
                if (file != null) {
                    // The "file:" prefix makes Uri.parse in onActivityResult produce a file URI
                    // for the cropper. The camera app itself gets a FileProvider content URI for
                    // the same file.
                    pendingPhotoPath = "file:" + file.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "ru.FoodSoul.OktyabrskiyPapaBurgers.provider", file));
                    activity.startActivityForResult(intent, RequestCodes.TAKE_PHOTO);
                } else {
                    // Shown when ImageFileUtils cannot create the output file.
                    showDialog(DialogHelper.createErrorDialog(this, getString(R.string.unexpected_error_occurred)));
                }
            } else {
                ActivityCompat.requestPermissions(
                        Application.getInstance().getCurrentActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        201
                );
            }
        } else {
            showDialog(DialogHelper.createErrorDialog(this, getString(R.string.camera_not_found)));
        }
    }

    /**
     * Returns null when no installed app handles image capture. Callers use that null to hide or
     * refuse the camera option.
     */
    private Intent createCameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }
        return null;
    }

    /**
     * Does nothing unless isFragmentReady returns true. The stored date keeps the year the user
     * picked, while the field text is formatted with year 1904. Example: 7 May 1990 is stored as
     * is, and the text is formatted from 7 May 1904.
     */
    private void setBirthDate(Date birthDate) {
        if (!isFragmentReady()) {
            return;
        }
        profile.birthDate = birthDate;
        if (birthDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTime(birthDate);
            // the year is always shown as 1904
            calendar.set(Calendar.YEAR, 1904);
            Date time = calendar.getTime();
            birthdayEdit.setText(DateFormatter.format(time));
        }
    }

    /**
     * On API 33 and above, when the system picker is available, it is used without any storage
     * permission. Otherwise the gallery opens at once if READ_EXTERNAL_STORAGE is held, or after
     * onRequestPermissionsResult reports that it was granted.
     */
    private void choosePhotoFromGallery(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(requireContext())) {
            photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCodes.READ_STORAGE_PERMISSION);
        } else {
            Navigator.openGallery(activity);
        }
    }

    /** A photo from the system picker takes the gallery's way to the cropper. */
    private void onPhotoPicked(Uri uri) {
        logSelectedUri(uri);
        if (uri != null) {
            onActivityResult(RequestCodes.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(uri));
        }
    }

    private static void logSelectedUri(Uri uri) {
        if (uri != null) {
            ErrorLogger.debug("PhotoPicker", "Selected URI: " + uri);
        } else {
            ErrorLogger.debug("PhotoPicker", "No media selected");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera path saved in onSaveInstanceState, so a camera result that arrives
        // after recreation can still be located.
        if (savedInstanceState != null) {
            pendingPhotoPath = savedInstanceState.getString("pending_photo_path");
        }
    }

    /**
     * Results that are not RESULT_OK, or that arrive while the fragment is detached, are ignored.
     * A source image is sent to the cropper; CROP_PHOTO stores and shows the crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK && activity != null) {
            boolean isPhotoPicker = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Context context = requireContext();
                if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)) {
                    isPhotoPicker = true;
                }
            }
            // When the system picker is available, any positive request code other than CROP_PHOTO
            // is treated as a picked source image, just like PICK_PHOTO and TAKE_PHOTO.
            if ((requestCode > 0 && isPhotoPicker && requestCode != RequestCodes.CROP_PHOTO) || (requestCode == RequestCodes.PICK_PHOTO) || (requestCode == RequestCodes.TAKE_PHOTO)) {
                Uri sourceUri;
                if (requestCode == RequestCodes.TAKE_PHOTO) {
                    // An empty path, for example when no saved state was restored, shows an error
                    // message and logs the exception instead of cropping.
                    if (TextUtils.isEmpty(pendingPhotoPath)) {
                        AnalyticsTracker.showMessage(getActivity(), R.string.error);
                        ErrorLogger.logException(new RuntimeException(" pendingPhotoPath is empty"));
                        return;
                    }
                    sourceUri = Uri.parse(pendingPhotoPath);
                    // Clearing the path after use means each camera file is consumed once.
                    pendingPhotoPath = null;
                } else {
                    sourceUri = data.getData();
                }

                // The cropper writes to a new temporary file. If the file cannot be created or
                // there is no source URI, an error dialog is shown.
                final File temporaryFile = ImageFileUtils.createImageFile();
                if (temporaryFile != null && sourceUri != null) {
                    Uri destinationUri = Uri.fromFile(temporaryFile);

                    // Produces a square JPEG at quality 90, at most 1024 by 1024 pixels, with the
                    // cropper's bottom controls hidden.
                    UCrop.Options options = new UCrop.Options();
                    options.setHideBottomControls(true);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    options.setCompressionQuality(90);

                    Intent intent = UCrop.of(sourceUri, destinationUri)
                            .withOptions(options)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(1024, 1024)
                            .getIntent(getActivity());
                    getActivity().startActivityForResult(intent, RequestCodes.CROP_PHOTO);
                } else {
                    showDialog(DialogHelper.createErrorDialog(this, getString(R.string.error)));
                }
            } else if (requestCode == RequestCodes.CROP_PHOTO) {
                // Setting profile.image to null makes saveProfile upload this crop instead of
                // reusing the old id. A null output leaves photoUri null and shows the
                // placeholder.
                photoUri = UCrop.getOutput(data);
                profile.image = null;

                if (photoUri != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // Decodes the crop straight from its file path, because UCrop's output is the
                    // file URI passed as destination.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);

                    avatarView.setImageBitmap(bitmap);
                } else {
                    // avatar placeholder
                    Drawable photoPlaceholder = DrawableHelper.getTintedDrawable(R.drawable.ic_avatar_placeholder, R.color.icon_color_primary);
                    avatarView.setImageDrawable(photoPlaceholder);
                }
            }
        }
    }

    /**
     * A missing argument or missing JSON leaves profile null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String profileJson = args.getString("profile", null);
            if (profileJson != null) {
                profile = JsonUtils.fromJson(profileJson, ProfileDto.class);
            }
        }

        Analytics.trackScreen("mirotra.customer.profile.edit");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The storage branch requires at least one result and opens the gallery only on grant; a
        // refusal is ignored without a message. The camera branch, code 201, retries launchCamera
        // on grant and shows a message otherwise.
        if (requestCode == RequestCodes.READ_STORAGE_PERMISSION && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Navigator.openGallery(requireActivity());
        } else if (requestCode == 201) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(requireActivity());
            } else {
                AnalyticsTracker.showMessage(requireActivity(), getString(R.string.camera_permission_is_not_granted));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is written only when a camera capture is in progress.
        if (!TextUtils.isEmpty(pendingPhotoPath)) {
            outState.putString("pending_photo_path", pendingPhotoPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        BaseActivity activity = getBaseActivity();
        // Throws a NullPointerException when getBaseActivity returns null, because the toolbar
        // button needs that activity.
        Objects.requireNonNull(activity);

        // Inflated with no parent and then added to the activity toolbar by addToolbarButton.
        ImageView submitButton = (ImageView) LayoutInflater
            .from(activity)
            .inflate(R.layout.common_ui_submit_button, null);
        submitButton.setOnClickListener(this::onToolbarSubmitClicked);
        ImageView imageView = submitButton.findViewById(R.id.submit);
        imageView.setImageDrawable(DrawableHelper.getTintedDrawable(R.drawable.ic_checkmark_big, R.color.toolbar_icon_color));
        activity.addToolbarButton(submitButton);

        Button saveButton = view.findViewById(R.id.profile_save);
        saveButton.setOnClickListener(this::onSaveButtonClicked);

        avatarView = view.findViewById(R.id.profile_avatarHolder);
        firstNameEdit = view.findViewById(R.id.first_name_edit);
        lastNameEdit = view.findViewById(R.id.last_name_edit);
        birthdayEdit = view.findViewById(R.id.birthday_edit);

        View loadingView = view.findViewById(R.id.loading_ui);
        View contentView = view.findViewById(R.id.content_ui);

        loadingStateHelper = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(loadingView)
                .contentView(contentView)
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        // Without a profile, the fields stay empty and neither the avatar nor the birthday field
        // reacts to taps.
        if (profile != null) {
            avatarView.setOnClickListener(this::onAvatarClicked);

            firstNameEdit.setText(profile.firstName);
            lastNameEdit.setText(profile.lastName);

            // A birth date that is already set is shown and the field is disabled. The picker is
            // therefore wired up only when the profile has no birth date.
            if (profile.birthDate != null) {
                birthdayEdit.setText(DateFormatter.format(profile.birthDate));
                birthdayEdit.setEnabled(false);
            } else {
                // calendar icon
                Drawable calendarIcon = DrawableHelper.getTintedDrawable(R.drawable.ic_calendar, R.color.icon_color_primary);
                birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, calendarIcon, null);

                birthdayEdit.setKeyListener(null); // make birthdayEdit non-editable; clicking it will call datePicker
                birthdayEdit.setOnFocusChangeListener(this::onBirthdayFocusChanged);
            }

            // avatar placeholder
            Drawable photoPlaceholder = DrawableHelper.getTintedDrawable(R.drawable.ic_avatar_placeholder, R.color.icon_color_primary);
            // Loads the stored image by id at size 256, with the tinted placeholder shown until it
            // arrives.
            if (profile.image != null && profile.image.imageId != null) {
                ImageLoader.load(profile.image.imageId, 256, true)
                    .placeholder(photoPlaceholder)
                    .into(avatarView);
            } else {
                avatarView.setImageDrawable(photoPlaceholder);
            }
        }
    }
}
