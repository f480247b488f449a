/*
 * Checks that each listed content model survives a Parcel round trip with every instance field
 * intact. create builds a model by reflection and fills each non-static field, including inherited
 * ones, with a value from sample. The values are distinct numbers drawn from one counter, and
 * other models nest down to a fixed depth. A few types that need a cursor or a special constructor
 * are built by hand. Each model is written with writeParcelable and read back, and
 * assertSameFields walks both objects the same way, comparing leaf values and recursing into lists
 * and nested models. Fields named in NOT_PARCELLED are skipped on both sides.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The content models travel between screens in intents and bundles; every field must come back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentModelParcelTest {

    /**
     * Left out of the Parcel on purpose: the screens that receive the model load these again.
     */
    private static final Set<String> NOT_PARCELLED = new HashSet<>(Arrays.asList(
            "AttachmentAsset.ratingState", "TopicAsset.ratingState", "CardAsset.asset", "TagAsset.taggables"));

    /**
     * Counter behind next. It starts at 0, so the first value is 1, and it is shared across all
     * types in the run, so no two sampled numbers repeat.
     */
    private int mNext;

    @Test
    public void parcelKeepsEveryField() throws Exception {
        Class<?>[] types = {FlashcardAsset.class, AnswerAsset.class, ImageAsset.class, CaseAsset.class,
                CategoryAsset.class, CategoryInfo.class, TagAsset.class, ChecklistAsset.class, DeckAsset.class,
                DiscussionAsset.class, QuizGroupingAsset.class, LearningModuleAsset.class, AnnotationAsset.class,
                HotspotAsset.class, UserQuizAsset.class, AttachmentAsset.class, TopicAsset.class, CardAsset.class,
                ProgressMeterData.class};
        for (Class<?> type : types) {
            // Depth 2 fills nested models two levels down; models at the last level keep their
            // model fields null and their model lists empty.
            Parcelable model = (Parcelable) create(type, 2);
            Bundle bundle = new Bundle();
            bundle.putParcelable("model", model);
            // A model whose contents report a file descriptor would make the bundle report one
            // too.
            assertFalse(type.getSimpleName() + " reports a file descriptor", bundle.hasFileDescriptors());

            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(model, 0);
            // Rewinds to the start so reading begins at the class name writeParcelable wrote
            // first.
            parcel.setDataPosition(0);
            // The type's own class loader lets the named model class be found when reading.
            Object copy = parcel.readParcelable(type.getClassLoader());
            parcel.recycle();
            assertSameFields(type.getSimpleName(), model, copy);
        }
    }

    /**
     * A model of the type with a distinct value in every field; nested models go depth levels
     * down.
     */
    private Object create(Class<?> type, int depth) throws Exception {
        // These state types are built from a one-row cursor, with fixed JSON or flag values where
        // a column holds structured data.
        if (type == FlashcardState.class) {
            return new FlashcardState(row(new String[]{"flashcard_id", "category_id", "raw_answer_data", "correct", "time_in_seconds"},
                    next(), next(), "{\"numeric\":\"4\"}", 1, next()));
        } else if (type == ChecklistState.class) {
            return new ChecklistState(row(new String[]{"completed_checklist_item_ids", "completed"}, "[3,7]", 1));
        } else if (type == AttachmentState.class) {
            return new AttachmentState(row(new String[]{"attachment_id", "elapsed_seconds", "current_timestamp", "total_time"},
                    next(), next(), next(), next()));
        } else if (type == AssetAssociable.class) {
            // A field of type AssetAssociable is given an ImageAsset.
            type = ImageAsset.class;
        }
        Object model;
        if (type == QuizGroupingAsset.class) {
            model = new QuizGroupingAsset(new GroupingAsset());
        } else if (type == ProgressMeterData.class) {
            // ProgressMeterData is built through its constructor and then filled by reflection
            // like the others.
            model = new ProgressMeterData(null, 3, 0, 0, 0, 0, 0, false, 0, null);
        } else {
            Constructor<?> constructor;
            try {
                constructor = type.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                // Types without a no-argument constructor yield null, so a field of that type
                // keeps its default.
                return null;
            }
            if (Modifier.isAbstract(type.getModifiers())) {
                // Abstract types cannot be instantiated, so their fields are left at their
                // defaults as well.
                return null;
            }
            // Allows private constructors to be used.
            constructor.setAccessible(true);
            model = constructor.newInstance();
        }
        if (type == PurchaseOrderAsset.class) {
            // Another family's model; its own test covers its fields.
            return model;
        }
        // Walks up to Object so that inherited fields are filled too. Excluded fields are looked
        // up by the simple name of the declaring class, for example TagAsset.taggables.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !NOT_PARCELLED.contains(c.getSimpleName() + "." + field.getName())) {
                    field.setAccessible(true);
                    Object value = sample(field, depth);
                    // A null sample leaves the field's constructed value in place.
                    if (value != null) {
                        field.set(model, value);
                    }
                }
            }
        }
        return model;
    }

    private Object sample(Field field, int depth) throws Exception {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            return next();
        } else if (type == long.class) {
            return (long) next();
        } else if (type == boolean.class) {
            // true differs from the default false, so a lost boolean shows up.
            return true;
        } else if (type == String.class) {
            return "s" + next();
        } else if (type == int[].class) {
            return new int[]{next(), next()};
        } else if (type == JsonElement.class) {
            return JsonParser.parseString("{\"thumbnail_url\":\"u" + next() + "\"}");
        } else if (type == HashMap.class) {
            return new HashMap<>(Collections.singletonMap("k", "v" + next()));
        } else if (type == ArrayList.class) {
            // The element type comes from the field's generic declaration, for example
            // FlashcardAsset for ArrayList<FlashcardAsset>.
            Class<?> element = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<>();
            if (element == String.class) {
                list.add("s" + next());
            } else if (element == Boolean.class) {
                list.addAll(Arrays.asList(true, false));
            } else if (depth > 0) {
                list.add(create(element, depth - 1));
            }
            return list;
        } else if (depth > 0) {
            // Any other field type is treated as a nested model one level down; at depth 0 it is
            // left null.
            return create(type, depth - 1);
        }
        return null;
    }

    private int next() {
        return ++mNext;
    }

    /**
     * A cursor holding one row, already on it, so model constructors can read columns straight
     * away.
     */
    private static MatrixCursor row(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Compares two objects field by field, naming each mismatch by its path, for example
     * FlashcardAsset.answers[0].text. Nulls, numbers, booleans, strings, JSON and maps are
     * compared with equals, so one null and one non-null value fail.
     */
    private static void assertSameFields(String path, Object expected, Object actual) throws IllegalAccessException {
        if (expected == null || actual == null || expected instanceof Number || expected instanceof Boolean
                || expected instanceof String || expected instanceof JsonElement || expected instanceof Map) {
            assertEquals(path, expected, actual);
        } else if (expected instanceof int[]) {
            // Arrays are compared element by element, because equals on arrays compares identity.
            assertArrayEquals(path, (int[]) expected, (int[]) actual);
        } else if (expected instanceof List) {
            List<?> expectedList = (List<?>) expected;
            List<?> actualList = (List<?>) actual;
            // Sizes are checked first so the index loop never runs past the copy's end.
            assertEquals(path + ".size", expectedList.size(), actualList.size());
            for (int i = 0; i < expectedList.size(); i++) {
                assertSameFields(path + "[" + i + "]", expectedList.get(i), actualList.get(i));
            }
        } else {
            // Any other object must come back as the same class, then each non-static field is
            // compared, except those in NOT_PARCELLED.
            assertEquals(path, expected.getClass(), actual.getClass());
            for (Class<?> c = expected.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !NOT_PARCELLED.contains(c.getSimpleName() + "." + field.getName())) {
                        field.setAccessible(true);
                        assertSameFields(path + "." + field.getName(), field.get(expected), field.get(actual));
                    }
                }
            }
        }
    }
}
