/*
 * Checks rules the content models apply when built from MatrixCursor rows: which asset a card row
 * opens, chosen by asset_type and grouping type; how numeric, fractional, hotspot and
 * ordered-response entries turn into raw answer data and are read back through FlashcardState; and
 * how matrix-grid answers start out. The helpers build a FlashcardState from raw answer data alone
 * and a cursor already on its single row.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentModelRulesTest {

    @Test
    public void cardRowBuildsTheAssetItOpens() {
        // Each asset type reads its own prefixed columns; the columns of other types are null in
        // that row.
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "asset_type", "attachments_id",
                "attachment_bookmark_deleted", "decks_id", "decks_deck_type", "groupings_id", "groupings_grouping_type",
                "groupings_completion_time"});
        cursor.addRow(new Object[]{1, "Clip", "Attachment", 11, 0, null, null, null, null, null});
        cursor.addRow(new Object[]{2, "Series", "Deck", null, null, 12, "Episodes", null, null, null});
        cursor.addRow(new Object[]{3, "Quiz", "Grouping", null, null, null, null, 13, "Quiz", 15});
        cursor.addRow(new Object[]{4, "Case", "Grouping", null, null, null, null, 14, "Case Study", 20});

        cursor.moveToPosition(0);
        // The attachment's id comes from attachments_id (11), not from the card's id (1), and its
        // custom name comes from the card's title.
        AttachmentAsset attachment = (AttachmentAsset) new CardAsset(cursor).getAsset();
        assertEquals(11, attachment.getId());
        assertEquals("Clip", attachment.getCustomName());
        // attachment_bookmark_deleted is 0, and the attachment reads as bookmarked.
        assertTrue(attachment.isBookmarked());
        // Two cards read from the same row are the same card.
        assertEquals(new CardAsset(cursor), new CardAsset(cursor));

        cursor.moveToPosition(1);
        assertEquals("Episodes", ((DeckAsset) new CardAsset(cursor).getAsset()).getDeckType());

        cursor.moveToPosition(2);
        // A Grouping whose type is Quiz becomes a QuizGroupingAsset carrying
        // groupings_completion_time 15 and no flashcards.
        QuizGroupingAsset quiz = (QuizGroupingAsset) new CardAsset(cursor).getAsset();
        assertEquals(13, quiz.getId());
        assertEquals(15, quiz.getCompletionTime());
        assertTrue(quiz.getFlashcardAssets().isEmpty());

        cursor.moveToPosition(3);
        BaseAsset caseStudy = new CardAsset(cursor).getAsset();
        // The Case Study grouping comes back as exactly GroupingAsset, not a subclass.
        assertEquals(GroupingAsset.class, caseStudy.getClass());
        assertEquals("Case Study", ((CardState) caseStudy).getCardLabel());
    }

    @Test
    public void answerEntriesRoundTripThroughRawAnswerData() {
        // Numeric entry: what the user types is saved as raw answer data and read back.
        AnswerNumericEntry typed = new AnswerNumericEntry();
        typed.setNumeric("12.5");
        assertTrue(typed.hasValidNumericEntryData());
        // toString gives the raw answer data, which FlashcardState parses back into the same
        // numeric text.
        assertEquals("12.5", state(typed.toString()).getRawAnswerDataAsNumericEntry().getNumeric());
        typed.setNumeric("12,5 mL");
        // A comma decimal with a unit is rejected as a numeric entry.
        assertFalse(typed.hasValidNumericEntryData());

        AnswerNumericEntry fraction = new AnswerNumericEntry();
        fraction.setNumerator("3");
        fraction.setDenominator("");
        // An empty denominator makes the fraction invalid until it is filled.
        assertFalse(fraction.hasValidFractionalEntryData());
        fraction.setDenominator("4");
        assertTrue(fraction.hasValidFractionalEntryData());
        assertEquals("4", state(fraction.toString()).getRawAnswerDataAsNumericEntry().getDenominator());

        // The correct answer is the answer's text in the same form.
        AnswerAsset answer = new AnswerAsset(row(new String[]{"id", "text"}, 5, "{\"numeric\":\"12.5\",\"unit\":\"mL\"}"));
        assertEquals("mL", answer.getAnswerAsNumericEntry().getUnit());

        // Hotspot: the saved point is inside the rectangle, edges included.
        HotspotAsset hotspot = new HotspotAsset(row(new String[]{"x1", "y1", "x2", "y2", "width"}, 10, 10, 20, 20, 400));
        // (10,20) lies on two edges and counts as correct after a round trip through raw answer
        // data.
        HotspotEntry point = state(new HotspotEntry(10, 20).toString()).getRawAnswerDataAsHotspotEntry();
        assertTrue(point.isAnsweredCorrectly(hotspot));
        // x = 21 is one past the right edge.
        assertFalse(new HotspotEntry(21, 15).isAnsweredCorrectly(hotspot));

        // Ordered response: the answer ids in the order the user left them.
        AnswerAsset second = new AnswerAsset(row(new String[]{"id"}, 6));
        // The ids follow list order, 6 then 5, not the ids' own order.
        assertEquals("[6,5]", new OrderedResponseEntry(new ArrayList<>(Arrays.asList(second, answer))).toString());
    }

    @Test
    public void matrixGridAnswerStartsWithNothingChosen() {
        AnswerAsset answer = new AnswerAsset(row(new String[]{"id", "matrix_grid_correct"}, 1, "[false,true,false]"));
        assertEquals(Arrays.asList(false, true, false), answer.getMatrixGridCorrect());
        // Selected and hidden lists match the length of the correct list (3) and start all false.
        assertEquals(Arrays.asList(false, false, false), answer.getMatrixGridSelected());
        assertEquals(Arrays.asList(false, false, false), answer.getMatrixGridHidden());

        AnswerAsset multipleChoice = new AnswerAsset(row(new String[]{"id", "matrix_grid_correct"}, 2, null));
        // With no matrix_grid_correct there is no selected list at all.
        assertNull(multipleChoice.getMatrixGridSelected());
    }

    private static FlashcardState state(String rawAnswerData) {
        return new FlashcardState(row(new String[]{"raw_answer_data"}, rawAnswerData));
    }

    private static MatrixCursor row(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        cursor.moveToFirst();
        return cursor;
    }
}
