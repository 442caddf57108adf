/*
 * Shows an order review made of an overall star rating, a comment and a list of per-question star
 * ratings. The activity-scoped OrderReviewViewModel supplies the notes, rating, editable flag,
 * order id and questions, and performs the submission. In editable mode, the in-page button and a
 * toolbar button added to OrderReviewActivity both call submitReview. submitReview requires at
 * least one star, gathers the comment, overall vote and each question's vote into an
 * OrderReviewDto, and asks the activity to finish once the request succeeds. Rating bar listeners
 * write question votes straight into the DTOs held in questions, so that list is both the display
 * source and the answer store.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.order.model.OrderReviewViewModel;
import com.mirotra.customer.core.order.network.dtos.OrderReviewAnswerDto;
import com.mirotra.customer.core.order.network.dtos.OrderReviewDto;
import com.mirotra.customer.core.order.network.dtos.OrderReviewQuestionDto;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.android.schedulers.AndroidSchedulers;

public class ReviewFragment extends BaseFragment {

	private static final String TAG = "ReviewFragment";

	private LoadingStateController stateController;

	private EditText commentInput;
	private RatingBar ratingBar;
	private Button submitButton;
	private TextView errorLabel;
	private LinearLayout questionContainer;
	private LinearLayout submitBlock;
	/**
	 * The same objects rendered as rows; their vote fields are changed by the row listeners. Null
	 * until the first load and replaced on every load.
	 */
	private List<OrderReviewQuestionDto> questions;
	private OrderReviewViewModel viewModel;

	public static ReviewFragment newInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_review);
		ReviewFragment fragment = new ReviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	protected void bindViews(View v) {
		commentInput = findView(R.id.order_comment);
		ratingBar = findView(R.id.order_review_rating);
		errorLabel = findView(R.id.error_label);
		submitButton = findView(R.id.send_order_review);
		submitButton.setOnClickListener(this::onSubmitClicked);
		questionContainer = findView(R.id.order_review_question_container);
		submitBlock = findView(R.id.send_order_review_block);
		// The retry button sits in the error view and reruns the question load.
		setClickListener(R.id.try_again_button, this::onRetryClicked);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Analytics.logEvent("mirotra.customer.order.feedback");

		stateController = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(view.findViewById(R.id.loading_ui))
				.contentView(view.findViewById(R.id.content_ui))
				.errorView(view.findViewById(R.id.error_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();

		// Scoped to the activity through requireActivity, so this fragment and its host activity
		// share one instance.
		viewModel = new ViewModelProvider(requireActivity()).get(OrderReviewViewModel.class);

		// Observers are tied to the view lifecycle, so they stop with the view and register again
		// when it is recreated.
		viewModel.notes.observe(getViewLifecycleOwner(), commentInput::setText);

		viewModel.rating.observe(getViewLifecycleOwner(), this::setRating);

		boolean isEditable = viewModel.isEditable();

		commentInput.setEnabled(isEditable);
		// An indicator rating bar only displays a value and ignores touches, which makes the
		// review read-only.
		ratingBar.setIsIndicator(!isEditable);
		submitBlock.setVisibility(isEditable ? View.VISIBLE : View.GONE);

		if (isEditable) {
			// Inflated without a parent and handed to the host's toolbar; the cast requires the
			// host to be OrderReviewActivity.
			ImageView imageView = (ImageView)LayoutInflater.from(requireContext()).inflate(R.layout.common_ui_submit_button, null);
			((OrderReviewActivity)requireActivity()).addToolbarButton(imageView);
			imageView.setOnClickListener(this::onToolbarSubmitClicked);
		}

		loadQuestions();
	}

	private void setRating(Integer rating) {
		ratingBar.setRating(rating != null ? rating : 0);
	}

	private void loadQuestions() {
		// doOnSubscribe shows the loading view before the request starts. Success builds the
		// question rows, and failure shows the error view with the retry button.
		addSubscription(viewModel.fetchQuestions(false)
				.doOnSubscribe(this::onLoadStarted)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showQuestions, this::showLoadError));
	}

	private void submitReview() {
		// validateVote runs first, so a missing overall vote is reported before the editable check
		// is made.
		if (!validateVote() || !viewModel.isEditable()) return;
		OrderReviewDto review = new OrderReviewDto();
		review.orderId = viewModel.getOrderId();
		review.comment = commentInput.getText().toString();
		// The float rating is truncated, e.g. 3.5 becomes 3.
		review.vote = (int)ratingBar.getRating();
		// If the questions never loaded, answers is left unset on the DTO.
		if (this.questions != null) {
			List<OrderReviewAnswerDto> answers = new ArrayList<>();
			for (OrderReviewQuestionDto question : this.questions) {
				OrderReviewAnswerDto answer = new OrderReviewAnswerDto();
				answer.questionId = question.questionId;
				// An unrated question keeps a null vote here.
				answer.vote = question.vote;
				answers.add(answer);
			}
			review.answers = answers;
		}
		addSubscription(viewModel.submitReview(review)
				.doOnSubscribe(this::showLoading)
				.subscribe(this::onReviewSubmitted, this::showSubmitError));
	}

	private void showSubmitError(Throwable error) {
		stateController.showError();
		showError(ErrorMessages.getErrorMessage(error, this));
	}

	private void showLoading() {
		stateController.showLoading();
	}

	private void onReviewSubmitted(PosBaseResponse posBaseResponse) {
		((OrderReviewActivity)requireActivity()).finishWithResult();
	}

	private void onLoadStarted() {
		stateController.showLoading();
	}

	private void showQuestions(List<OrderReviewQuestionDto> questions) {
		stateController.showContent();
		questionContainer.removeAllViews();
		this.questions = questions;
		// questions is stored even when null, so a later submit sends no answers.
		if (questions == null) return;
		LayoutInflater inflater = LayoutInflater.from(requireContext());
		for (OrderReviewQuestionDto question : questions) {
			// Inflated against the container for its layout params but not attached; it is added
			// below with explicit width and height.
			View questionBlock = inflater.inflate(R.layout.common_li_review_question, questionContainer, false);
			RatingBar questionRatingBar = questionBlock.findViewById(R.id.order_review_rating);
			questionRatingBar.setIsIndicator(!viewModel.isEditable());
			if (question.vote != null) {
				// The saved vote is applied before the listener is attached, so it does not
				// trigger onQuestionRatingChanged.
				questionRatingBar.setRating(question.vote);
			}
			// Each listener captures its own question DTO, so a rating change updates only that
			// question's vote.
			questionRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onQuestionRatingChanged(question, ratingBar, rating, fromUser));
			if (!TextUtils.isEmpty(question.text)) {
				((TextView)questionBlock.findViewById(R.id.title)).setText(question.text);
			}
			questionContainer.addView(questionBlock, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void showLoadError(Throwable throwable) {
		stateController.showError();
		errorLabel.setText(ErrorMessages.getErrorMessage(throwable, requireContext()).getMessage());
		ErrorLogger.log(throwable);
	}

	private static void onQuestionRatingChanged(OrderReviewQuestionDto question, RatingBar ratingBar, float rating, boolean fromUser) {
		// Every change is stored whether or not it came from the user, with any fraction
		// truncated.
		question.vote = (int)rating;
	}

	private boolean validateVote() {
		boolean isValid = true;
		// A rating below 1 means no star is chosen; the user is shown a prompt and submission
		// stops.
		if (ratingBar.getRating() < 1) {
			AnalyticsTracker.showMessage(requireContext(), getString(R.string.order_review_vote));
			isValid = false;
		}
		return isValid;
	}

	private void onSubmitClicked(View v) {
		submitReview();
	}

	private void onRetryClicked(View view) {
		loadQuestions();
	}

	private void onToolbarSubmitClicked(View v) {
		submitReview();
	}

}
