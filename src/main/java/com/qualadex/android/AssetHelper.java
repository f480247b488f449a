package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The app's reads and writes of the local database, all through the {@link ContentResolver} and
 * the {@link DatabaseContract} URIs: content, navigation, purchases and what the user owns, the
 * user and the user's states (bookmarks, notes, highlights, ratings, quiz progress), and product
 * vars. User state rows are written unsynced, for the user sync to upload; the provider adds the
 * active user, or the user a URI names.
 */
public class AssetHelper {

    /**
     * The format of questions_answered_count_states.date.
     */
    private static final String QUESTIONS_ANSWERED_DATE_FORMAT = "yyyy-MM-dd";

    private AssetHelper() {
    }

    // SECTION: CONTENT

    /**
     * Loads an attachment with the user's playback state and bookmark.
     *
     * @return the attachment, or null when there is none with that id
     */
    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull ContentResolver contentResolver, int attachmentId) {
        Debug.v("attachmentId: %d", attachmentId);
        AttachmentAsset attachmentAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId)),
                AttachmentAsset.PROJECTION_WITH_STATE, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attachmentAsset = new AttachmentAsset(cursor);
                BookmarkState bookmarkState = loadStoredBookmarkState(contentResolver, attachmentAsset, null);
                attachmentAsset.setBookmarked(bookmarkState != null && !bookmarkState.isDeleted());
            }
            cursor.close();
        }
        return attachmentAsset;
    }

    /**
     * Loads an annotation (a term's explanation shown over the content).
     *
     * @return the annotation, or null when there is none with that id
     */
    @Nullable
    public static AnnotationAsset loadAnnotation(@NonNull ContentResolver contentResolver, int annotationId) {
        Debug.v("annotationId: %d", annotationId);
        AnnotationAsset annotationAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(annotationId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                annotationAsset = new AnnotationAsset(cursor);
            }
            cursor.close();
        }
        return annotationAsset;
    }

    /**
     * Loads a topic with the user's viewed status and bookmark.
     *
     * @return the topic, or null when there is none with that id
     */
    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        TopicAsset topicAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.buildTopicUri(String.valueOf(topicId)),
                TopicAsset.getProjectionWithState(UserHelper.getActiveUser(context)), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    /**
     * Loads the topics of a grouping (an exhibit, an interactive case study), in their order.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadGroupingTopics(@NonNull ContentResolver contentResolver, int groupingId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildGroupingTopicsUri(String.valueOf(groupingId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, "asset_association_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                topicAssets.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return topicAssets;
    }

    /**
     * Loads the direct subtopics of a topic, in their order.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        ArrayList<TopicAsset> subTopics = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                "topics.parent_id=?", new String[]{String.valueOf(topicId)}, "topics.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                subTopics.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return subTopics;
    }

    /**
     * Loads the asset a topic's primary action button opens, with the button's text.
     *
     * @return the attachment or topic, or null when the topic has no primary action
     */
    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        ArrayList<AssetAssociable> associables = loadAssociatedAssets(context,
                DatabaseContract.AssetAssociations.buildTopicPrimaryActionUri(String.valueOf(topicId)));
        return associables.isEmpty() ? null : associables.get(0);
    }

    /**
     * Loads the attachments and topics linked into a topic's content, in association order.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<AssetAssociable> associables = new ArrayList<>();

        Cursor cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTopicContentAttachmentsUri(String.valueOf(topicId)),
                AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                associables.add(new AttachmentAsset(cursor));
            }
            cursor.close();
        }

        cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTopicContentTopicsUri(String.valueOf(topicId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                associables.add(new TopicAsset(cursor));
            }
            cursor.close();
        }

        Collections.sort(associables, Comparator.comparingInt(AssetAssociable::getAssetAssociationOrder));
        Debug.v("associables: %d", associables.size());
        return associables;
    }

    /**
     * Loads the assets of a topic's asset tray, with their button texts, in association order.
     * Only topics have an asset tray; any other record gets an empty list.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, @NonNull Syncable syncable) {
        Debug.v("syncable: %s", syncable);
        if (!(syncable instanceof TopicAsset)) {
            return new ArrayList<>();
        }
        return loadAssociatedAssets(context,
                DatabaseContract.AssetAssociations.buildTopicAssetTrayUri(String.valueOf(syncable.getId())));
    }

    /**
     * Loads the B side (an attachment or a topic) of each asset association row the URI returns,
     * with the association's button text and order, in association order.
     */
    @NonNull
    private static ArrayList<AssetAssociable> loadAssociatedAssets(@NonNull Context context, @NonNull Uri uri) {
        ArrayList<AssetAssociable> associables = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"asset_associations.asset_b_id", "asset_associations.asset_b_type",
                        "asset_associations.button_text", "asset_associations.sort_order"},
                null, null, "asset_associations.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int assetId = cursor.getInt(0);
                AssetAssociable associable = null;
                if ("Attachment".equals(cursor.getString(1))) {
                    associable = loadAttachment(context.getContentResolver(), assetId);
                } else if ("Topic".equals(cursor.getString(1))) {
                    associable = loadTopicAsset(context, assetId);
                }
                if (associable != null) {
                    associable.setAssetAssociationButtonText(cursor.getString(2));
                    associable.setAssetAssociationOrder(cursor.getInt(3));
                    associables.add(associable);
                }
            }
            cursor.close();
        }
        return associables;
    }

    /**
     * Loads a deck card with the asset it opens.
     *
     * @return the card, or null when there is none with that id
     */
    @Nullable
    public static CardAsset loadCardAsset(@NonNull Context context, int cardId) {
        Debug.v("cardId: %d", cardId);
        CardAsset cardAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI,
                CardAsset.getProjection(UserHelper.getActiveUser(context)), "cards.id=?",
                new String[]{String.valueOf(cardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardAsset = new CardAsset(cursor);
            }
            cursor.close();
        }
        return cardAsset;
    }

    /**
     * Loads a visible learning module with the user's progress: the items of its sections (a
     * grouping counts as its own items) and how many of them the user has viewed.
     *
     * @return the module, or null when it is not visible to the user
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull ContentResolver contentResolver, int learningModuleId) {
        Debug.v("learningModuleId: %d", learningModuleId);
        String item = "CASE WHEN asset_associations.asset_b_type='Grouping' THEN grouping_asset_associations.id"
                + " ELSE asset_associations.id END";
        LearningModuleAsset learningModuleAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.ProductAssociations.LEARNING_MODULE_STATES,
                new String[]{"learning_modules.id", "learning_modules.title", "learning_modules.completion_time",
                        "COUNT(DISTINCT " + item + ") AS " + LearningModuleAsset.TOTAL_ITEMS,
                        "COUNT(DISTINCT CASE WHEN asset_association_states._id IS NOT NULL"
                                + " AND asset_association_states.asset_association_id=(" + item + ")"
                                + " THEN asset_association_states.asset_association_id END) AS " + LearningModuleAsset.VIEWED_ITEMS},
                "learning_modules.id=?", new String[]{String.valueOf(learningModuleId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(cursor);
            }
            cursor.close();
        }
        return learningModuleAsset;
    }

    /**
     * Loads the flashcards of a quiz grouping with the user's answers into it, owned as the grouping
     * is, and sets its card state from them: 1 none answered, 2 some, 4 all.
     */
    public static void loadQuizGroupingFlashcardsWithGroupingState(@NonNull Context context, @NonNull QuizGroupingAsset quizGroupingAsset) {
        Debug.v("quizGroupingAsset: %s", quizGroupingAsset);
        ArrayList<FlashcardAsset> flashcardAssets = loadFlashcardsWithStates(context.getContentResolver(),
                DatabaseContract.AssetAssociations.buildGroupingFlashcardsUri(String.valueOf(quizGroupingAsset.getId())),
                "asset_associations.id", "asset_associations.sort_order ASC");
        quizGroupingAsset.setFlashcardAssets(flashcardAssets);

        int answered = 0;
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            flashcardAsset.setPurchased(quizGroupingAsset.isPurchased());
            if (flashcardAsset.getCorrect() != null) {
                answered++;
            }
        }
        quizGroupingAsset.setState(answered == 0 ? 1 : (answered == flashcardAssets.size() ? 4 : 2));
        Debug.v("answered: %d of %d", answered, flashcardAssets.size());
    }

    /**
     * Loads the hotspot (the right region of an image) of a hotspot flashcard.
     *
     * @return the hotspot, or null when the flashcard has none
     */
    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver, int flashcardId) {
        Debug.v("flashcardId: %d", flashcardId);
        HotspotAsset hotspotAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.Hotspots.CONTENT_URI, null, "v3_flashcard_id=?",
                new String[]{String.valueOf(flashcardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspotAsset = new HotspotAsset(cursor);
            }
            cursor.close();
        }
        return hotspotAsset;
    }

    /**
     * Loads an image.
     *
     * @return the image, or null when there is none with that id
     */
    @Nullable
    public static ImageAsset loadImage(@NonNull ContentResolver contentResolver, int imageId) {
        Debug.v("imageId: %d", imageId);
        ImageAsset imageAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.Images.buildImageUri(String.valueOf(imageId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imageAsset = new ImageAsset(cursor);
            }
            cursor.close();
        }
        return imageAsset;
    }

    /**
     * Loads a category. Unpublished categories count as deleted and are only found with
     * includeDeleted (or by a previewer).
     *
     * @param distinct whether the query asks for distinct rows
     * @return the category, or null when there is none to show
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId, boolean includeDeleted, boolean distinct) {
        Debug.v("categoryId: %d, includeDeleted: %b", categoryId, includeDeleted);
        Uri uri = includeDeleted
                ? DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId))
                : DatabaseContract.Categories.CONTENT_URI;
        if (distinct) {
            uri = DatabaseContractHelper.setUriQueryDistinct(uri);
        }
        CategoryAsset categoryAsset = null;
        Cursor cursor = contentResolver.query(uri, null, includeDeleted ? null : "categories.id=?",
                includeDeleted ? null : new String[]{String.valueOf(categoryId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }
        return categoryAsset;
    }

    /**
     * Loads the published subcategories of a category and all of theirs, each level in category
     * order.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        ArrayList<CategoryAsset> subcategories = new ArrayList<>();
        ArrayList<Integer> parentIds = new ArrayList<>();
        parentIds.add(categoryId);
        for (int index = 0; index < parentIds.size(); index++) {
            Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, null,
                    "categories.parent_category_id=?", new String[]{String.valueOf(parentIds.get(index))},
                    "categories.number ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CategoryAsset subcategory = new CategoryAsset(cursor);
                    subcategories.add(subcategory);
                    parentIds.add(subcategory.getId());
                }
                cursor.close();
            }
        }
        Debug.v("subcategories: %d", subcategories.size());
        return subcategories;
    }

    /**
     * Loads the published top-level categories of a category type, in category order.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        Debug.v("categoryTypeId: %d", categoryTypeId);
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, null,
                "categories.category_type_id=? AND categories.parent_category_id=0", new String[]{String.valueOf(categoryTypeId)},
                "categories.number ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryAssets.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return categoryAssets;
    }

    /**
     * The ids of the visible records of a type (e.g. "Attachment") placed in a category, in their
     * order there.
     */
    @NonNull
    public static ArrayList<Integer> loadCategoryAssetIds(@NonNull ContentResolver contentResolver, int categoryId, @NonNull String assetType) {
        Debug.v("categoryId: %d, assetType: %s", categoryId, assetType);
        ArrayList<Integer> assetIds = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.ProductAssociations.CONTENT_URI, new String[]{"asset_id"},
                "category_id=? AND asset_type=? AND visibility=1", new String[]{String.valueOf(categoryId), assetType}, "sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                assetIds.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return assetIds;
    }

    /**
     * Loads the visible flashcards of a published category, with their answers, images,
     * attachments and the user's states in the category.
     *
     * @param recursive whether the flashcards of all its subcategories are loaded as well
     */
    @NonNull
    public static Collection<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean recursive) {
        Debug.v("categoryId: %d, recursive: %b", categoryId, recursive);
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<Integer> categoryIds = new ArrayList<>();
        categoryIds.add(categoryId);
        if (recursive) {
            for (CategoryAsset subcategory : loadCategorySubcategoriesRecursive(contentResolver, categoryId)) {
                categoryIds.add(subcategory.getId());
            }
        }

        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        for (int id : categoryIds) {
            flashcardAssets.addAll(loadFlashcardsWithStates(contentResolver,
                    DatabaseContract.ProductAssociations.buildFlashcardCategoryFlashcardsUri(String.valueOf(id)),
                    "product_associations.category_id", "product_associations.sort_order ASC"));
        }
        return flashcardAssets;
    }

    /**
     * Loads a user's custom quiz with its flashcards and the user's answers to them, each card owned
     * when a category the user owns shows it.
     *
     * @param includeDeleted whether a quiz the user deleted is found too
     * @return the quiz, or null when there is none to show
     */
    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int userQuizId, boolean includeDeleted) {
        Debug.v("userQuizId: %d, includeDeleted: %b", userQuizId, includeDeleted);
        ContentResolver contentResolver = context.getContentResolver();
        UserQuizAsset userQuizAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizId)),
                null, includeDeleted ? null : "user_quizzes.deleted=0", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }
            cursor.close();
        }
        if (userQuizAsset != null) {
            userQuizAsset.setFlashcardAssets(loadFlashcardsWithStates(contentResolver,
                    DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(String.valueOf(userQuizId)),
                    "user_quizzes.category_id", "user_quizzes_flashcards._id ASC"));
            HashSet<Integer> ownedFlashcardIds = loadPurchaseOrderFlashcardsOwned(contentResolver, null);
            for (FlashcardAsset flashcardAsset : userQuizAsset.getFlashcardAssets()) {
                flashcardAsset.setPurchased(ownedFlashcardIds.contains(flashcardAsset.getId()));
            }
        }
        return userQuizAsset;
    }

    /**
     * Stores a quiz the user built from the given flashcards, unsynced, for the user sync to
     * upload. It takes the next free id, and as its own category (under which the states of its
     * flashcards are kept) that id negated, which no content category has.
     */
    public static void saveUserQuiz(@NonNull Context context, @NonNull String quizName, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        ContentResolver contentResolver = context.getContentResolver();
        int userQuizId = 1;
        Cursor cursor = contentResolver.query(Uri.withAppendedPath(DatabaseContract.UserQuiz.CONTENT_URI, "all"), new String[]{"_id"},
                null, null, "_id DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizId = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        Debug.v("userQuizId: %d, quizName: %s, flashcards: %d", userQuizId, quizName, flashcardAssets.size());
        ContentValues values = new ContentValues();
        values.put("_id", userQuizId);
        values.put("quiz_name", quizName);
        values.put("category_id", -userQuizId);
        values.put("synced", 0);
        contentResolver.insert(DatabaseContract.UserQuiz.CONTENT_URI, values);
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            values = new ContentValues();
            values.put("flashcard_id", flashcardAsset.getId());
            values.put("user_quiz_id", userQuizId);
            contentResolver.insert(DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, values);
        }
    }

    /**
     * Loads one flashcard with its answers, images, attachments, case, exhibits and the user's
     * state in the given category, or in the first category that shows it when the category is 0.
     *
     * @return the flashcard, or null when that category does not show it
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId) {
        Debug.v("flashcardId: %d, categoryId: %d", flashcardId, categoryId);
        ContentResolver contentResolver = context.getContentResolver();
        if (categoryId == 0) {
            Cursor cursor = contentResolver.query(DatabaseContract.ProductAssociations.CONTENT_URI, new String[]{"category_id"},
                    "asset_id=? AND asset_type='V3Flashcard'", new String[]{String.valueOf(flashcardId)}, "category_id ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    categoryId = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        ArrayList<FlashcardAsset> flashcardAssets = loadFlashcardsWithStates(contentResolver,
                DatabaseContract.ProductAssociations.buildFlashcardCategoryFlashcardUri(String.valueOf(categoryId), String.valueOf(flashcardId)),
                "product_associations.category_id", "product_associations.sort_order ASC");
        return flashcardAssets.isEmpty() ? null : flashcardAssets.get(0);
    }

    /**
     * Builds a flashcard from each row the URI returns, in the category the given column holds,
     * with the flashcard_states columns of the row as its state when it has one, and loads its
     * answers, images, attachments, case and exhibits.
     */
    @NonNull
    private static ArrayList<FlashcardAsset> loadFlashcardsWithStates(@NonNull ContentResolver contentResolver, @NonNull Uri uri,
                                                                      @NonNull String categoryColumn, @NonNull String sortOrder) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        // the state of each answered card, whose chosen answers are restored
        ArrayList<String> answeredStateIds = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, new String[]{"flashcards.*", categoryColumn + " AS category_id",
                "flashcard_states._id AS flashcard_state_id", "flashcard_states.flashcard_id",
                "flashcard_states.flashcard_status_id", "flashcard_states.raw_answer_data", "flashcard_states.image_id",
                "flashcard_states.time_in_seconds", "flashcard_states.mobile_created_at", "flashcard_states.correct",
                "flashcard_states.last_reset_at"}, null, null, sortOrder);
        if (cursor != null) {
            int stateColumn = cursor.getColumnIndex("flashcard_state_id");
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                if (!cursor.isNull(stateColumn)) {
                    flashcardAsset.setFlashcardState(new FlashcardState(cursor));
                }
                flashcardAssets.add(flashcardAsset);
                answeredStateIds.add(flashcardAsset.getCorrect() != null ? cursor.getString(stateColumn) : null);
            }
            cursor.close();
        }

        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            String flashcardId = String.valueOf(flashcardAsset.getId());

            ArrayList<AnswerAsset> answers = new ArrayList<>();
            cursor = contentResolver.query(DatabaseContract.Flashcards.buildAnswersDirUri(flashcardId), null, null, null, "sort_order ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    answers.add(new AnswerAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setAnswers(answers);

            ArrayList<ImageAsset> images = new ArrayList<>();
            cursor = contentResolver.query(DatabaseContract.Flashcards.buildImagesDirUri(flashcardId),
                    new String[]{"images.*"}, null, null, "images.number ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    images.add(new ImageAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setImages(images);

            ArrayList<AttachmentAsset> attachments = new ArrayList<>();
            cursor = contentResolver.query(DatabaseContract.Flashcards.buildAttachmentsDirUri(flashcardId),
                    AttachmentAsset.PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    attachments.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setAttachments(attachments);

            cursor = contentResolver.query(DatabaseContract.Cases.buildCaseUri(String.valueOf(flashcardAsset.getCaseId())), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    flashcardAsset.setCase(new CaseAsset(cursor));
                }
                cursor.close();
            }

            // the first exhibit grouping of the question names the exhibit button and holds its topics
            GroupingAsset exhibitGrouping = null;
            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildExhibitGroupingUri(flashcardId),
                    new String[]{"groupings.id", "groupings.name"}, null, null, "asset_associations.sort_order ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    exhibitGrouping = new GroupingAsset(cursor);
                }
                cursor.close();
            }
            if (exhibitGrouping != null) {
                flashcardAsset.setExhibitTopics(loadGroupingTopics(contentResolver, exhibitGrouping.getId()));
                flashcardAsset.setExhibitButtonText(exhibitGrouping.getName());
            }
        }
        for (int i = 0; i < flashcardAssets.size(); i++) {
            if (answeredStateIds.get(i) != null) {
                cursor = contentResolver.query(DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(answeredStateIds.get(i)),
                        new String[]{"answer_id"}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        for (AnswerAsset answerAsset : flashcardAssets.get(i).getAnswers()) {
                            answerAsset.setSelected(answerAsset.isSelected() || answerAsset.getId() == cursor.getInt(0));
                        }
                    }
                    cursor.close();
                }
                HashMap<Integer, ArrayList<Boolean>> picks = "Matrix Grid".equals(flashcardAssets.get(i).getQuestionType())
                        ? flashcardAssets.get(i).getFlashcardState().getRawAnswerDataAsMatrixGridSelected() : null;
                for (AnswerAsset answerAsset : flashcardAssets.get(i).getAnswers()) {
                    if (picks != null && picks.get(answerAsset.getId()) != null && answerAsset.getMatrixGridSelected() != null) {
                        answerAsset.getMatrixGridSelected().clear();
                        answerAsset.getMatrixGridSelected().addAll(picks.get(answerAsset.getId()));
                    }
                }
                ArrayList<Integer> order = "Ordered Response".equals(flashcardAssets.get(i).getQuestionType())
                        ? flashcardAssets.get(i).getFlashcardState().getRawAnswerDataAsOrderedResponse() : null;
                if (order != null) {
                    flashcardAssets.get(i).getAnswers().sort(Comparator.comparingInt(answerAsset -> order.indexOf(answerAsset.getId())));
                }
            }
        }
        Debug.v("flashcards: %d", flashcardAssets.size());
        return flashcardAssets;
    }

    // SECTION: NAVIGATION

    /**
     * Loads the navigation group with the given name, e.g. "shortcuts".
     *
     * @return the group, or null when there is none with that name
     */
    @Nullable
    public static BaseAsset loadNavigationGroupByName(@NonNull ContentResolver contentResolver, @NonNull String name) {
        Debug.v("name: %s", name);
        NavigationGroupAsset navigationGroupAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?",
                new String[]{name}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }
        return navigationGroupAsset;
    }

    /**
     * Loads the items of a navigation group in their order.
     *
     * @param user whose items are read; null for the active user
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context, int navigationGroupId, @Nullable UserAsset user) {
        Debug.v("navigationGroupId: %d", navigationGroupId);
        return loadNavigationItems(context.getContentResolver(), forUser(DatabaseContract.NavigationItems.CONTENT_URI, user),
                "navigation_group_id=?", new String[]{String.valueOf(navigationGroupId)});
    }

    /**
     * Loads the items of a navigation group in their order, each marked purchased when the user
     * owns it through a purchase.
     *
     * @param user whose purchases count; null for the active user
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId, @Nullable UserAsset user) {
        ArrayList<NavigationItemAsset> navigationItemAssets = loadNavigationItemsByGroupId(context, navigationGroupId, user);
        HashSet<Integer> ownedIds = loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(), user);
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            navigationItemAsset.setPurchased(ownedIds.contains(navigationItemAsset.getId()));
        }
        return navigationItemAssets;
    }

    /**
     * Loads the navigation items a purchase order unlocks.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);
        return loadNavigationItems(contentResolver,
                DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId)),
                "navigation_items.id IS NOT NULL", null);
    }

    /**
     * Loads the navigation items that open the given destination and resource.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String navigationDestination, int resourceId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, resourceId);
        return loadNavigationItems(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI,
                "navigation_destination=? AND resource_id=?",
                new String[]{navigationDestination, String.valueOf(resourceId)});
    }

    /**
     * Loads a navigation item.
     *
     * @return the item, or null when there is none with that id
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull Context context, @NonNull String navigationItemId) {
        Debug.v("navigationItemId: %s", navigationItemId);
        ArrayList<NavigationItemAsset> navigationItemAssets = loadNavigationItems(context.getContentResolver(),
                DatabaseContract.NavigationItems.buildNavigationItemUri(navigationItemId), null, null);
        return navigationItemAssets.isEmpty() ? null : navigationItemAssets.get(0);
    }

    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @NonNull Uri uri,
                                                                      @Nullable String selection, @Nullable String[] selectionArgs) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, new String[]{"navigation_items.*"}, selection, selectionArgs,
                "navigation_items.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                navigationItemAssets.add(new NavigationItemAsset(cursor));
            }
            cursor.close();
        }
        Debug.v("navigationItems: %d", navigationItemAssets.size());
        return navigationItemAssets;
    }

    // SECTION: PURCHASES

    /**
     * Loads a purchase order.
     *
     * @return the order, or null when there is none with that id
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = loadPurchaseOrders(contentResolver,
                DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(purchaseOrderId)),
                PurchaseOrderAsset.PROJECTION, null, null, null);
        return purchaseOrderAssets.isEmpty() ? null : purchaseOrderAssets.get(0);
    }

    /**
     * Loads the highest (last in order) purchase order of a type for the user's classification,
     * whether the user owns it or not.
     *
     * @return the order, or null when the type has none
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName);
        return purchaseOrderAssets.isEmpty() ? null : purchaseOrderAssets.get(purchaseOrderAssets.size() - 1);
    }

    /**
     * Loads an add-on purchase order.
     *
     * @return the order, or null when there is no add-on with that id
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderAddOn(@NonNull Context context, int purchaseOrderId) {
        return loadPurchaseOrderAddOn(context, purchaseOrderId, false, false);
    }

    /**
     * Loads an add-on purchase order.
     *
     * @param onlyShowOnMobile whether an order not offered on mobile is left out
     * @param excludeFree      whether a free order is left out
     * @return the order, or null when there is no such add-on
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderAddOn(@NonNull Context context, int purchaseOrderId, boolean onlyShowOnMobile, boolean excludeFree) {
        Debug.v("purchaseOrderId: %d, onlyShowOnMobile: %b, excludeFree: %b", purchaseOrderId, onlyShowOnMobile, excludeFree);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = loadPurchaseOrders(context.getContentResolver(),
                DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON, PurchaseOrderAsset.PROJECTION,
                filter("purchase_orders.id=? AND purchase_order_types.name=?", onlyShowOnMobile, excludeFree),
                new String[]{String.valueOf(purchaseOrderId), "Add On"}, null);
        return purchaseOrderAssets.isEmpty() ? null : purchaseOrderAssets.get(0);
    }

    /**
     * Loads the user's free purchase order with its receipt.
     *
     * @return the order, or null when the user owns no free order
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = loadPurchaseOrders(contentResolver,
                DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT,
                "purchase_orders.is_free=1", null, "purchase_receipts.purchased_at ASC");
        return purchaseOrderAssets.isEmpty() ? null : purchaseOrderAssets.get(0);
    }

    /**
     * Loads the user's latest receipt for an add-on purchase order, expired or not.
     *
     * @return the receipt, or null when the user never bought the add-on
     */
    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptAddOn(@NonNull Context context, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);
        PurchaseReceiptAsset purchaseReceiptAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseReceipts.PURCHASE_RECEIPTS_ADDON,
                new String[]{"purchase_receipts.*"}, "purchase_orders.id=? AND purchase_order_types.name=?",
                new String[]{String.valueOf(purchaseOrderId), "Add On"}, "purchase_receipts.expires_at DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
            }
            cursor.close();
        }
        return purchaseReceiptAsset;
    }

    /**
     * Loads the purchase orders the user owns through a receipt that has started and not expired
     * (or does not expire), each once with its receipt, in order.
     *
     * @param purchaseOrderTypeName the type of the orders, e.g. "Subscription"; null for all
     * @param includeExpired        whether orders whose receipts expired count too
     * @param onlyShowOnMobile      whether orders not offered on mobile are left out
     * @param excludeTrial          whether orders owned only through a trial are left out
     * @param excludeFree           whether free orders are left out
     * @param latestFirst           whether the orders come by latest receipt expiry instead
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName,
                                                                        boolean includeExpired, boolean onlyShowOnMobile, boolean excludeTrial,
                                                                        boolean excludeFree, boolean latestFirst) {
        Debug.v("purchaseOrderTypeName: %s, includeExpired: %b, onlyShowOnMobile: %b, excludeTrial: %b", purchaseOrderTypeName, includeExpired, onlyShowOnMobile, excludeTrial);
        Uri uri = includeExpired ? DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_EXPIRED
                : (excludeTrial ? DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TRIAL
                : DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED);
        String selection = filter(purchaseOrderTypeName != null ? "purchase_orders.id IS NOT NULL AND purchase_order_types.name=?"
                : "purchase_orders.id IS NOT NULL", onlyShowOnMobile, excludeFree);
        return loadPurchaseOrders(contentResolver, uri, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, selection,
                purchaseOrderTypeName != null ? new String[]{purchaseOrderTypeName} : null,
                latestFirst ? "purchase_receipts.expires_at DESC" : "purchase_orders.sort_order ASC");
    }

    /**
     * Loads the purchase orders of a type for the user's classification, in order.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        return loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName, false, false);
    }

    /**
     * Loads the purchase orders of a type for the user's classification, in order.
     *
     * @param onlyShowOnMobile whether orders not offered on mobile are left out
     * @param excludeFree      whether free orders are left out
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName,
                                                                      boolean onlyShowOnMobile, boolean excludeFree) {
        Debug.v("purchaseOrderTypeName: %s, onlyShowOnMobile: %b, excludeFree: %b", purchaseOrderTypeName, onlyShowOnMobile, excludeFree);
        return loadPurchaseOrders(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                filter("purchase_order_types.name=?", onlyShowOnMobile, excludeFree), new String[]{purchaseOrderTypeName},
                "purchase_orders.sort_order ASC");
    }

    /**
     * Loads the purchase orders of a type that come after the given one, such as the tiers above
     * the one the user owns.
     *
     * @param user             whose classification counts; null for the active user
     * @param onlyShowOnMobile whether orders not offered on mobile are left out
     * @param excludeFree      whether free orders are left out
     */
    @NonNull
    public static Collection<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @Nullable UserAsset user,
                                                                             @NonNull String purchaseOrderTypeName, @NonNull PurchaseOrderAsset ownedPurchaseOrder,
                                                                             boolean onlyShowOnMobile, boolean excludeFree) {
        Debug.v("purchaseOrderTypeName: %s, ownedPurchaseOrder: %s", purchaseOrderTypeName, ownedPurchaseOrder);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = loadPurchaseOrders(contentResolver,
                forUser(DatabaseContract.PurchaseOrders.CONTENT_URI, user), PurchaseOrderAsset.PROJECTION,
                filter("purchase_order_types.name=?", onlyShowOnMobile, excludeFree), new String[]{purchaseOrderTypeName},
                "purchase_orders.sort_order ASC");
        ArrayList<PurchaseOrderAsset> available = new ArrayList<>();
        boolean after = false;
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            if (after) {
                available.add(purchaseOrderAsset);
            }
            after |= purchaseOrderAsset.getId() == ownedPurchaseOrder.getId();
        }
        return available;
    }

    /**
     * Adds the mobile and free filters to a selection.
     */
    @NonNull
    private static String filter(@NonNull String selection, boolean onlyShowOnMobile, boolean excludeFree) {
        return selection + (onlyShowOnMobile ? " AND purchase_orders.show_on_mobile=1" : "")
                + (excludeFree ? " AND purchase_orders.is_free=0" : "");
    }

    /**
     * Builds a purchase order from each row, each order once (the first row of it).
     */
    @NonNull
    private static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull Uri uri,
                                                                    @NonNull String[] projection, @Nullable String selection,
                                                                    @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        HashSet<Integer> ids = new HashSet<>();
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                if (ids.add(purchaseOrderAsset.getId())) {
                    purchaseOrderAssets.add(purchaseOrderAsset);
                }
            }
            cursor.close();
        }
        Debug.v("purchaseOrders: %d", purchaseOrderAssets.size());
        return purchaseOrderAssets;
    }

    /**
     * The ids of the navigation items the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS, user),
                "purchase_orders_navigation_items.navigation_item_id");
    }

    /**
     * The ids of the attachments the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS, user),
                "purchase_orders_attachments.attachment_id");
    }

    /**
     * The ids of the categories the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS, user),
                "purchase_orders_categories.category_id");
    }

    /**
     * The ids of the visible topics in the categories the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TOPIC_IDS, user),
                "product_associations.asset_id");
    }

    /**
     * The ids of the visible flashcards in the categories the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS, user),
                "product_associations.asset_id");
    }

    /**
     * The ids of the learning modules the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS, user),
                "purchase_orders_learning_modules.learning_module_id");
    }

    /**
     * The ids of the app dashboards the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderAppDashboardsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        return loadOwnedIds(contentResolver, forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_APP_DASHBOARD_IDS, user),
                "purchase_orders_app_dashboards.app_dashboard_id");
    }

    /**
     * The features (e.g. "discussions") the user owns through a current receipt.
     *
     * @param user whose receipts count; null for the active user
     */
    @NonNull
    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        HashSet<String> features = new HashSet<>();
        Cursor cursor = contentResolver.query(forUser(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FEATURES, user),
                new String[]{"purchase_orders_features.feature"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                features.add(cursor.getString(0));
            }
            cursor.close();
        }
        Debug.v("features: %s", features);
        return features;
    }

    @NonNull
    private static HashSet<Integer> loadOwnedIds(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @NonNull String column) {
        HashSet<Integer> ids = new HashSet<>();
        Cursor cursor = contentResolver.query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
        }
        Debug.v("%s: %d", column, ids.size());
        return ids;
    }

    // SECTION: USER

    /**
     * Loads a user.
     *
     * @return the user, or null when there is none with that id (e.g. 0, no user signed in)
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        Debug.v("userId: %d", userId);
        UserAsset userAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.User.buildUserUri(String.valueOf(userId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userAsset = new UserAsset(cursor);
            }
            cursor.close();
        }
        return userAsset;
    }

    /**
     * Stores the user's row, replacing the one with its id.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("user: %s", userAsset);
        context.getContentResolver().insert(userAsset.getDatabaseUri(), userAsset.getContentValues());
    }

    /**
     * Loads the classification (e.g. the user's school year) the user belongs to.
     *
     * @return the classification, or null when the user has none
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("classification: %s", userAsset.getClassification());
        if (userAsset.getClassification() == null) {
            return null;
        }
        ClassificationAsset classificationAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Classifications.CONTENT_URI, null, "name=?",
                new String[]{userAsset.getClassification()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                classificationAsset = new ClassificationAsset(cursor);
            }
            cursor.close();
        }
        return classificationAsset;
    }

    /**
     * Loads the user profile field stored under the given key, for the user's classification.
     *
     * @return the field, or null when the user's classification has none under the key
     */
    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, @NonNull String userProfileColumnName) {
        Debug.v("userProfileColumnName: %s", userProfileColumnName);
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.UserProfileConfigurations.buildUserProfileColumnNameUri(userProfileColumnName),
                new String[]{"user_profile_configuration.*"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfigurationAsset;
    }

    /**
     * Loads the user's profile value stored under the given key.
     *
     * @return the entry, or null when the user has no value under the key
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        ArrayList<UserProfileStateEntry> entries = loadUserProfileStateEntries(context, "user_profile_states.key=?", key);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Loads the user's profile value for the profile field with the given id.
     *
     * @return the entry, or null when the user has no value for the field
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int userProfileConfigurationId) {
        ArrayList<UserProfileStateEntry> entries = loadUserProfileStateEntries(context, "user_profile_configuration.id=?",
                String.valueOf(userProfileConfigurationId));
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Loads all of the user's profile values.
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        return loadUserProfileStateEntries(context, null);
    }

    @NonNull
    private static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context, @Nullable String selection,
                                                                                String... selectionArgs) {
        Debug.v("selection: %s", selection);
        ArrayList<UserProfileStateEntry> entries = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileStateEntries.CONTENT_URI,
                UserProfileStateEntry.PROJECTION, selection, selectionArgs, "user_profile_states._id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                entries.add(new UserProfileStateEntry(cursor));
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Stores a purchase receipt for the active user, unsynced, so the user sync uploads it.
     */
    public static void saveState(@NonNull Context context, @NonNull PurchaseReceiptAsset purchaseReceiptAsset) {
        Debug.v("purchaseReceipt: %s", purchaseReceiptAsset);
        context.getContentResolver().insert(purchaseReceiptAsset.getDatabaseUri(), purchaseReceiptAsset.getContentValues());
    }

    /**
     * Stores a profile value for the active user, unsynced, so the user sync uploads it.
     */
    public static void saveState(@NonNull Context context, @NonNull UserProfileStateEntry userProfileStateEntry) {
        Debug.v("userProfileStateEntry: %s", userProfileStateEntry);
        context.getContentResolver().insert(userProfileStateEntry.getDatabaseUri(), userProfileStateEntry.getContentValues());
    }

    /**
     * Reads a product var (a setting the server keeps per product), as the type of its default.
     *
     * @param defaultValue what is returned when the var is not set; a Boolean or Integer default
     *                     reads the value as that type, anything else as text
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadProductVar(@NonNull Context context, @NonNull String key, @Nullable T defaultValue) {
        String value = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[]{"product_vars.value"}, null, null, "product_vars.id DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        Debug.v("key: %s, value: %s", key, value);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
        }
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(value.trim());
        }
        return (T) value;
    }

    // SECTION: USER STATES

    /**
     * Loads the user's bookmark of a record. A record never bookmarked gets a new, removed
     * bookmark, which {@link #updateBookmarkState} can turn on.
     *
     * @param user whose bookmark is read; null for the active user
     */
    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable syncable, @Nullable UserAsset user) {
        BookmarkState bookmarkState = loadStoredBookmarkState(context.getContentResolver(), syncable, user);
        if (bookmarkState == null) {
            bookmarkState = new BookmarkState(syncable.getId(), syncable.getType(), 0, "");
            bookmarkState.setDeleted(true);
        }
        Debug.v("bookmarkState: %s", bookmarkState);
        return bookmarkState;
    }

    /**
     * Bookmarks a record or removes the bookmark. A bookmark the record already has keeps the
     * context it was made in; a new one is made in the category if given, else in the source
     * asset if given and of a record type (a navigation item is none: no context then).
     *
     * @param user        whose bookmark it is; null for the active user
     * @param sourceAsset the record the bookmark is made from, such as a deck card
     * @param deleted     whether the bookmark is removed
     * @return the bookmark as stored
     */
    @NonNull
    public static BookmarkState updateBookmarkState(@NonNull Context context, @NonNull Syncable syncable, @Nullable UserAsset user,
                                                    @Nullable BaseAsset sourceAsset, @Nullable CategoryAsset categoryAsset, boolean deleted) {
        Debug.v("syncable: %s, deleted: %b", syncable, deleted);
        BookmarkState bookmarkState = loadStoredBookmarkState(context.getContentResolver(), syncable, user);
        if (bookmarkState == null) {
            BaseAsset contextAsset = categoryAsset != null ? categoryAsset : sourceAsset;
            boolean hasContext = contextAsset != null && contextAsset.getType() != null;
            bookmarkState = new BookmarkState(syncable.getId(), syncable.getType(),
                    hasContext ? contextAsset.getId() : 0, hasContext ? contextAsset.getType() : "");
        }
        bookmarkState.setDeleted(deleted);
        bookmarkState.setMobileCreatedAt(System.currentTimeMillis());
        context.getContentResolver().insert(forUser(DatabaseContract.Bookmarks.CONTENT_URI, user), bookmarkState.getContentValues());
        return bookmarkState;
    }

    @Nullable
    private static BookmarkState loadStoredBookmarkState(@NonNull ContentResolver contentResolver, @NonNull Syncable syncable, @Nullable UserAsset user) {
        BookmarkState bookmarkState = null;
        Cursor cursor = contentResolver.query(forUser(DatabaseContract.Bookmarks.CONTENT_URI, user), null,
                "bookmarkable_id=? AND bookmarkable_type=?", new String[]{String.valueOf(syncable.getId()), syncable.getType()},
                "mobile_created_at DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bookmarkState = new BookmarkState(cursor);
            }
            cursor.close();
        }
        return bookmarkState;
    }

    /**
     * Loads the user's note on a record.
     *
     * @param user whose note is read; null for the active user
     * @return the latest note not deleted, or null when there is none
     */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable syncable, @Nullable UserAsset user) {
        NoteState noteState = null;
        Cursor cursor = context.getContentResolver().query(forUser(DatabaseContract.Notes.CONTENT_URI, user), null,
                "notable_id=? AND notable_type=? AND deleted=0", new String[]{String.valueOf(syncable.getId()), syncable.getType()},
                "updated_at DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                noteState = new NoteState(cursor);
            }
            cursor.close();
        }
        Debug.v("noteState: %s", noteState);
        return noteState;
    }

    /**
     * Stores the user's note on a record, unsynced; an empty note is stored as deleted.
     */
    public static void saveState(@NonNull Context context, @NonNull NoteState noteState) {
        Debug.v("noteState: %s", noteState);
        context.getContentResolver().insert(DatabaseContract.Notes.CONTENT_URI, noteState.getContentValues());
    }

    /**
     * Loads the user's highlights in a record, by the data-highlightable-id of the section they
     * are in.
     *
     * @param user whose highlights are read; null for the active user
     */
    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver contentResolver,
                                                                                                       @Nullable UserAsset user, @NonNull Syncable syncable) {
        HashMap<String, ArrayList<HighlightState>> highlights = new HashMap<>();
        Cursor cursor = contentResolver.query(forUser(DatabaseContract.Highlights.CONTENT_URI, user), null,
                "resource_id=? AND resource_type=? AND deleted=0", new String[]{String.valueOf(syncable.getId()), syncable.getType()},
                "occurrence ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HighlightState highlightState = new HighlightState(cursor);
                ArrayList<HighlightState> sectionHighlights = highlights.get(highlightState.getSectionId());
                if (sectionHighlights == null) {
                    sectionHighlights = new ArrayList<>();
                    highlights.put(highlightState.getSectionId(), sectionHighlights);
                }
                sectionHighlights.add(highlightState);
            }
            cursor.close();
        }
        Debug.v("sections: %s", highlights.keySet());
        return highlights;
    }

    /**
     * Stores a highlight in a record, or its removal.
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable syncable, boolean delete) {
        Debug.v("highlightState: %s, delete: %b", highlightState, delete);
        ContentValues contentValues = highlightState.getContentValues();
        contentValues.put("resource_id", syncable.getId());
        contentValues.put("resource_type", syncable.getType());
        contentValues.put("deleted", delete ? 1 : 0);
        contentValues.put("mobile_created_at", System.currentTimeMillis());
        context.getContentResolver().insert(DatabaseContract.Highlights.CONTENT_URI, contentValues);
    }

    /**
     * Stores the user's state of a topic, unsynced: "viewed" once the topic is read.
     */
    public static void saveTopicState(@NonNull Context context, int topicId, @NonNull String status) {
        Debug.v("topicId: %d, status: %s", topicId, status);
        ContentValues contentValues = new ContentValues();
        contentValues.put("topic_id", topicId);
        contentValues.put("status", status);
        contentValues.put("mobile_created_at", System.currentTimeMillis());
        context.getContentResolver().insert(DatabaseContract.TopicStates.CONTENT_URI, contentValues);
    }

    /**
     * Stores how far the user has played an attachment, unsynced: the position and the length,
     * both in seconds.
     */
    public static void saveAttachmentState(@NonNull Context context, int attachmentId, int currentTimestamp, int totalTime) {
        Debug.v("attachmentId: %d, currentTimestamp: %d, totalTime: %d", attachmentId, currentTimestamp, totalTime);
        ContentValues contentValues = new ContentValues();
        contentValues.put("attachment_id", attachmentId);
        contentValues.put("current_timestamp", currentTimestamp);
        contentValues.put("total_time", totalTime);
        contentValues.put("mobile_created_at", System.currentTimeMillis());
        context.getContentResolver().insert(DatabaseContract.AttachmentStates.CONTENT_URI, contentValues);
    }

    /**
     * Stores the user's rating of a record; a null rating takes the rating back.
     *
     * @param ratingType the kind of rating, e.g. "updown"
     * @return the rating as stored
     */
    @NonNull
    public static RatingState saveRatingState(@NonNull Context context, int assetId, @NonNull String assetType, @NonNull String ratingType,
                                              @Nullable Integer rating) {
        Debug.v("assetId: %d, assetType: %s, ratingType: %s, rating: %s", assetId, assetType, ratingType, rating);
        RatingState ratingState = new RatingState(assetId, assetType, ratingType, rating);
        ratingState.setMobileCreatedAt(System.currentTimeMillis());
        context.getContentResolver().insert(DatabaseContract.RatingStates.CONTENT_URI, ratingState.getContentValues());
        return ratingState;
    }

    /**
     * Loads the user's rating of a record.
     *
     * @return the rating, or null when the user never rated it
     */
    @Nullable
    public static RatingState loadRatingStateForAssetId(@NonNull ContentResolver contentResolver, int assetId, @NonNull String assetType,
                                                        @NonNull String ratingType) {
        RatingState ratingState = null;
        Cursor cursor = contentResolver.query(DatabaseContract.RatingStates.CONTENT_URI, null,
                "rateable_id=? AND rateable_type=? AND rating_type=?", new String[]{String.valueOf(assetId), assetType, ratingType}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ratingState = new RatingState(cursor);
            }
            cursor.close();
        }
        Debug.v("ratingState: %s", ratingState);
        return ratingState;
    }

    /**
     * Loads the user's progress through a quiz category.
     *
     * @return the state, or null when the user never started the category
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, int categoryId) {
        CategoryState categoryState = null;
        Cursor cursor = contentResolver.query(DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId)),
                CategoryState.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryState = new CategoryState(cursor);
            }
            cursor.close();
        }
        Debug.v("categoryState: %s", categoryState);
        return categoryState;
    }

    /**
     * Makes a not started state of a quiz category.
     *
     * @param save whether it is stored now
     */
    @NonNull
    public static CategoryState createCategoryState(@NonNull Context context, int categoryId, boolean save) {
        Debug.v("categoryId: %d, save: %b", categoryId, save);
        CategoryState categoryState = new CategoryState(categoryId, CategoryStatus.getInstance(context).notStarted);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        if (save) {
            saveCategoryState(context, categoryState);
        }
        return categoryState;
    }

    /**
     * Sets a quiz category's state back to not started, at the first question, with no streak.
     *
     * @param save whether it is stored now
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, boolean save) {
        Debug.v("categoryState: %s, save: %b", categoryState, save);
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        categoryState.setNumber(0);
        categoryState.setLongestStreak(0);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        if (save) {
            saveCategoryState(context, categoryState);
        }
    }

    /**
     * Sets and stores a quiz category's status, and its question number and longest streak when
     * given.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, int categoryStatusId,
                                           @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("categoryState: %s, categoryStatusId: %d, number: %s, longestStreak: %s", categoryState, categoryStatusId, number, longestStreak);
        categoryState.setCategoryStatusId(categoryStatusId);
        if (number != null) {
            categoryState.setNumber(number);
        }
        if (longestStreak != null) {
            categoryState.setLongestStreak(longestStreak);
        }
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        saveCategoryState(context, categoryState);
    }

    private static void saveCategoryState(@NonNull Context context, @NonNull CategoryState categoryState) {
        context.getContentResolver().insert(DatabaseContract.CategoryStates.CONTENT_URI, categoryState.getContentValues());
    }

    /**
     * Resets the user's state on a flashcard in its category, in the database and on the card: the
     * stored state is kept but marked reset at the given time, which hides it until the card is
     * answered again; a reset answer also clears the card's chosen answers.
     *
     * @param resetAnswer whether the answer (raw answer, correctness, time, image) is cleared
     * @param resetStatus whether the status mark goes back to unanswered
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean resetAnswer,
                                           boolean resetStatus, long timestamp) {
        Debug.v("flashcard: %d, category: %d", flashcardAsset.getId(), flashcardAsset.getCategoryId());
        int unanswered = FlashcardStatus.getInstance(context).unanswered;
        ContentValues contentValues = new ContentValues();
        if (resetAnswer) {
            contentValues.putNull("raw_answer_data");
            contentValues.putNull("correct");
            contentValues.put("time_in_seconds", 0);
            contentValues.putNull("image_id");
        }
        if (resetStatus) {
            contentValues.put("flashcard_status_id", unanswered);
        }
        contentValues.put("last_reset_at", timestamp);
        contentValues.put("synced", 0);
        context.getContentResolver().update(DatabaseContract.FlashcardStates.buildFlashcardStateFlashcardIdCategoryIdUri(
                String.valueOf(flashcardAsset.getId()), String.valueOf(flashcardAsset.getCategoryId())), contentValues, null, null);

        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState != null) {
            flashcardState.reset(resetAnswer, resetStatus, unanswered, timestamp);
        }
        if (resetAnswer) {
            // the answers as the card first shows them: none chosen, no grid pick, in their own order
            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                answerAsset.setSelected(false);
                if (answerAsset.getMatrixGridSelected() != null) {
                    Collections.fill(answerAsset.getMatrixGridSelected(), false);
                }
            }
            flashcardAsset.getAnswers().sort(Comparator.comparingInt(AnswerAsset::getSortOrder));
        }
    }

    /**
     * Stores the user's answer to a flashcard: its state, unsynced, with the answers the user
     * selected (a matrix grid's picks as its raw answer), and one more question answered today.
     */
    public static void saveFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        Debug.v("flashcardState: %s", flashcardState);
        ContentResolver contentResolver = context.getContentResolver();
        flashcardState.setMobileCreatedAt(System.currentTimeMillis());
        if ("Matrix Grid".equals(flashcardAsset.getQuestionType())) {
            HashMap<Integer, ArrayList<Boolean>> picks = new HashMap<>();
            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                picks.put(answerAsset.getId(), answerAsset.getMatrixGridSelected());
            }
            flashcardState.setRawAnswerData(new Gson().toJson(picks));
        }
        Uri stateUri = contentResolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, flashcardState.getContentValues());
        String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(stateUri);
        for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
            if (answerAsset.isSelected()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("flashcard_state_id", flashcardStateId);
                contentValues.put("answer_id", answerAsset.getId());
                contentResolver.insert(DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, contentValues);
            }
        }
        String date = new SimpleDateFormat(QUESTIONS_ANSWERED_DATE_FORMAT, Locale.US).format(new Date());
        contentResolver.insert(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI.buildUpon()
                .appendPath("date").appendPath(date).build(), new ContentValues());
    }

    /**
     * Loads a user's flashcard states.
     *
     * @param includeDeleted    whether states that were reset count too
     * @param excludeStatusOnly whether states that only carry a status mark, not an answer, are
     *                          left out
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user,
                                                                boolean includeDeleted, boolean excludeStatusOnly) {
        Debug.v("user: %d, includeDeleted: %b, excludeStatusOnly: %b", user.getId(), includeDeleted, excludeStatusOnly);
        String selection = includeDeleted ? null : "(flashcard_states.last_reset_at IS NULL OR flashcard_states.last_reset_at < flashcard_states.mobile_created_at)";
        if (excludeStatusOnly) {
            selection = (selection != null ? selection + " AND " : "") + "flashcard_states.correct IS NOT NULL";
        }
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();
        Cursor cursor = contentResolver.query(forUser(DatabaseContract.FlashcardStates.CONTENT_URI, user), null, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardStates.add(new FlashcardState(cursor));
            }
            cursor.close();
        }
        Debug.v("flashcardStates: %d", flashcardStates.size());
        return flashcardStates;
    }

    /**
     * Loads how many questions the user answered on the day of the given time.
     *
     * @param user whose count is read; null for the active user
     * @return the count, or null when the user answered none that day
     */
    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver contentResolver, @NonNull Calendar calendar,
                                                                                @Nullable UserAsset user) {
        String date = new SimpleDateFormat(QUESTIONS_ANSWERED_DATE_FORMAT, Locale.US).format(calendar.getTime());
        QuestionsAnsweredCountState questionsAnsweredCountState = null;
        Cursor cursor = contentResolver.query(forUser(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, user), null,
                "date=?", new String[]{date}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                questionsAnsweredCountState = new QuestionsAnsweredCountState(cursor);
            }
            cursor.close();
        }
        Debug.v("questionsAnsweredCountState: %s", questionsAnsweredCountState);
        return questionsAnsweredCountState;
    }

    /**
     * The URI read or written for the given user instead of the active one.
     */
    @NonNull
    private static Uri forUser(@NonNull Uri uri, @Nullable UserAsset user) {
        return user != null ? DatabaseContractHelper.setUriOverrideUserId(uri, String.valueOf(user.getId())) : uri;
    }
}
