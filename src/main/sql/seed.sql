-- The content the app ships with, loaded after schema.sql into src/main/assets/databases/data.db (see README).
-- Rows as the server's sync would write them; ids stay small (tests add rows from 9000 up). There is no user and no
-- purchase receipt: the sign-in creates the user, and the trial and purchase checks stay in force.
-- Times are milliseconds since 1970 (1700000000000 = 2023-11-14).

-- SECTION: APP
INSERT INTO themes (id, name, content_css) VALUES
    (1, 'Default', 'body { font-family: sans-serif; line-height: 1.5; } h2 { color: #1565c0; }');
INSERT INTO purchase_order_types (id, name) VALUES (1, 'Subscription');
INSERT INTO app (id, name, product_name, product_email, product_phone, product_website, google_play_link, facebook_link,
                 twitter_link, default_trial_duration, last_forced_mobile_data_reset_at, purchase_order_type_id, theme_id) VALUES
    (1, 'Qualadex', 'Qualadex', 'support@example.com', NULL, 'https://www.example.com',
     'https://play.google.com/store/apps/details?id=com.qualadex.cdl', NULL, NULL, 7, 0, 1, 1);

-- Statuses, found by name (AssetHelper, FlashcardStatus, CategoryStatus).
INSERT INTO flashcard_statuses (id, name) VALUES (1, 'Green'), (2, 'Yellow'), (3, 'Red'), (4, 'Unanswered');
INSERT INTO category_statuses (id, name) VALUES (1, 'Not Started'), (2, 'In Progress'), (3, 'Completed');

-- SECTION: PRODUCT VARS (key = the string resource of the same name the code reads)
INSERT INTO product_var_types (id, key) VALUES
    (1, 'content_title'), (2, 'custom_quiz_limit'), (3, 'custom_quiz_header_text'), (4, 'custom_quiz_detail_text'),
    (5, 'uses_answer_choice_letters'), (6, 'show_expired_trial_banner'), (7, 'locked_rationale_alert_title'),
    (8, 'locked_rationale_alert_body'), (9, 'subscribe_banner_text'), (10, 'empty_search_title'),
    (11, 'empty_search_description'), (12, 'no_results_title'), (13, 'no_results_description'),
    (14, 'empty_bookmarks_title'), (15, 'empty_bookmarks_description'), (16, 'mastery_preferred_po_title'),
    (17, 'privacy_policy'), (18, 'terms_and_conditions'), (19, 'flashcard_share_message'),
    (20, 'transition_message_config');
INSERT INTO product_vars (id, product_var_type_id, value) VALUES
    (1, 1, 'Your study plan'),
    (2, 2, '25'),
    (3, 3, 'Build your own quiz'),
    (4, 4, 'Pick the categories and the number of questions.'),
    (5, 5, 'true'),
    (6, 6, 'true'),
    (7, 7, 'Explanation locked'),
    (8, 8, 'Become a member to read the explanation of every answer.'),
    (9, 9, 'Become a member to search every topic.'),
    (10, 10, 'Search everything'),
    (11, 11, 'Questions, topics and videos in one place.'),
    (12, 12, 'Nothing found'),
    (13, 13, 'Check the spelling or try other words.'),
    (14, 14, 'No bookmarks yet'),
    (15, 15, 'Tap the bookmark on a topic or a video to keep it here.'),
    (16, 16, 'Become a Member'),
    (17, 17, '<p>We keep your e-mail address and your study progress to run your account. We do not sell them.</p>'),
    (18, 18, '<p>Memberships renew until cancelled in Google Play. Cancel at any time before the renewal date.</p>'),
    (19, 19, '{"message_text":"I am practising with this question","url":"https://www.example.com/app","sc":"flashcard"}'),
    -- Transition messages: after the date a user enters in the profile field 2, while field 3 has no answer.
    -- Classification 0 is a user without one, as the profile fields 1 to 3 have none.
    (20, 20, '{"transitions":[{"date_config_id":2,"status_config_id":3,"questionnaire_id":0,"classification_ids":[0],'
        || '"message_1":{"time_offset_days":0,"expires_days":7,"push_notification":{"title":"Congratulations!","text":"You graduated. Time to plan your exam."},'
        || '"prompt_name":"graduated","attachment_id":3,"text_html":"<p>Congratulations on graduating! Set your exam date to get a study plan.</p>",'
        || '"primary_button_text":"Set my exam date","secondary_button_text":"Not now","topic_id":1},'
        || '"message_2":{"time_offset_days":7,"expires_days":7,"push_notification":{"title":"A week of practice","text":"Ten questions a day keep you on track."},'
        || '"prompt_name":"first_week","attachment_id":0,"text_html":"<p>Ten questions a day keep you on track.</p>",'
        || '"primary_button_text":"Start practising","secondary_button_text":"Later","topic_id":0},'
        || '"message_3":{"time_offset_days":14,"expires_days":14,"prompt_name":"did_you_pass","attachment_id":0,'
        || '"text_html":"<p>Did you take your exam yet?</p>","primary_button_text":"Tell us","secondary_button_text":"Not yet","topic_id":0,"banner":{"text":"Took your exam? Tell us how it went."}}},'
        -- A student (classification 1) who entered the program end date (field 4) is told when the server's record
        -- of the user changes to another classification.
        || '{"date_config_id":4,"status_config_id":0,"questionnaire_id":0,"classification_ids":[1],'
        || '"message_4":{"prompt_name":"new_stage","attachment_id":0,"text_html":"<p>Welcome to your new stage! Your study plan now follows it.</p>",'
        || '"primary_button_text":"Got it","secondary_button_text":"Close","topic_id":0}}]}');

-- Classifications (the server's user record names one) and the profile fields (no classification: every user
-- without one).
INSERT INTO classifications (id, name, display_name, preferred_purchase_order_id) VALUES
    (1, 'student', 'Nursing Student', NULL),
    (2, 'graduate', 'Graduate Nurse', NULL);
INSERT INTO user_profile_configuration (id, classification_id, user_profile_column_name, display_name, sort_order, data_type) VALUES
    (1, NULL, 'study_goal', 'Daily study goal', 1, 'integer'),
    (2, NULL, 'expected_graduation_date', 'Expected graduation date', 2, 'date'),
    (3, NULL, 'graduation_status', 'Graduation status', 3, 'status'),
    (4, 1, 'program_end_date', 'Program end date', 5, 'date'),
    -- the exam date the Home countdown counts down to
    (70, NULL, 'estimated_test_date', 'Exam date', 4, 'date');

-- SECTION: CATEGORIES (the resource of a *_categories navigation item is a category type)
INSERT INTO category_types (id, name, display_name_singular, display_name_plural) VALUES
    (1, 'Quizzes', 'Quiz', 'Quizzes'),
    (2, 'Topics', 'Topic', 'Topics'),
    (3, 'Media', 'Video', 'Videos'),
    (4, 'Learning Modules', 'Module', 'Modules'),
    (40, 'Case Studies', 'Case Study', 'Case Studies');
INSERT INTO categories (id, name, number, parent_category_id, category_type_id, randomize_answers, scratchpad_enabled,
                        large_image_url, small_image_url, published) VALUES
    (1, 'Fundamentals', 1, 0, 1, 1, 1, NULL, NULL, 1),
    (2, 'Body Systems', 1, 0, 2, 0, 0, NULL, NULL, 1),
    (3, 'Video Lessons', 1, 0, 3, 0, 0, NULL, NULL, 1),
    (4, 'Patient Safety', 1, 0, 4, 0, 0, NULL, NULL, 1),
    -- Unpublished: hidden from everyone but previewers.
    (5, 'Pharmacology (coming soon)', 2, 0, 1, 1, 1, NULL, NULL, 0),
    (40, 'Case Studies', 1, 0, 40, 0, 0, NULL, NULL, 1);
-- Terminology: its cards show a term, turned over to its definition (the rationale of a card without answers).
INSERT INTO category_types (id, name, display_name_singular, display_name_plural) VALUES (30, 'Terms', 'Term', 'Terms');
INSERT INTO categories (id, name, number, parent_category_id, category_type_id, randomize_answers, scratchpad_enabled,
                        large_image_url, small_image_url, published) VALUES
    (30, 'Medical Terms', 1, 0, 30, 0, 0, NULL, NULL, 1);

-- SECTION: FLASHCARDS, one of each question type FlashcardAdapter handles
INSERT INTO flashcards (id, v2_flashcard_id, question, rationale, case_id, case_order, question_type, blank_text_columns,
                        seconds_per_question_delta, matrix_grid_column_headers) VALUES
    (1, 0, '<p>Which vital sign is counted in beats per minute?</p>',
     '<p>The heart rate is the number of heartbeats in one minute. Blood pressure is measured in mmHg.</p>',
     0, 0, 'Multiple Choice', 0, 0, NULL),
    (2, 0, '<p>Select all that apply. Which finding in an adult at rest needs to be reported right away?</p>',
     '<p>An oxygen saturation of 84% is well below the normal 95 to 100%. The other values are normal.</p>',
     0, 0, 'Single Correct SATA', 0, 0, NULL),
    (3, 0, '<p>Put the steps of hand washing in order.</p>',
     '<p>Wet and soap the hands, rub every surface for at least 20 seconds, rinse, then dry with a clean towel.</p>',
     0, 0, 'Ordered Response', 0, 0, NULL),
    (4, 0, '<p>A patient drinks two cups of 240 mL each. How many mL is that in total?</p>',
     '<p>2 x 240 mL = 480 mL.</p>', 0, 0, 'Numeric Entry', 0, 30, NULL),
    (5, 0, '<p>A tablet holds 50 mg and the order is 25 mg. What fraction of the tablet is given?</p>',
     '<p>25 mg / 50 mg = 1/2.</p>', 0, 0, 'Fractional Numeric Entry', 0, 30, NULL),
    (6, 0, '<p>A normal adult resting heart rate is (i) to (ii) beats per minute.</p>',
     '<p>The normal range at rest is 60 to 100 beats per minute.</p>', 0, 0, 'Blank Text Completion', 3, 0, NULL),
    (7, 0, '<p>For each finding in an adult at rest, is it expected or unexpected?</p>',
     '<p>A heart rate of 130/min at rest is tachycardia; the other two findings are normal.</p>',
     1, 1, 'Matrix Grid', 0, 0, '["Finding","Expected","Unexpected"]'),
    (8, 0, '<p>Tap where the radial pulse is felt.</p>',
     '<p>The radial pulse is felt on the thumb side of the inner wrist.</p>', 0, 0, 'Hotspot', 0, 0, NULL),
    -- Hidden in its category (visibility 0 below).
    (9, 0, '<p>In which unit is blood pressure measured?</p>', '<p>Millimetres of mercury (mmHg).</p>',
     0, 0, 'Multiple Choice', 0, 0, NULL),
    -- In the unpublished category.
    (10, 0, '<p>Which route gives a drug under the tongue?</p>', '<p>Sublingual means under the tongue.</p>',
     0, 0, 'Multiple Choice', 0, 0, NULL),
    -- The question the recommended queue widget reads answers to; its answers name navigation items.
    (11, 0, '<p>What would you like to study first?</p>', NULL, 0, 0, 'Multiple Choice', 0, 0, NULL);
-- The terms of Medical Terms.
INSERT INTO flashcards (id, v2_flashcard_id, question, rationale, case_id, case_order, question_type, blank_text_columns,
                        seconds_per_question_delta, matrix_grid_column_headers) VALUES
    (30, 0, '<p>Tachycardia</p>', '<p>A heart rate over 100 beats per minute at rest.</p>', 0, 0, 'Term', 0, 0, NULL),
    (31, 0, '<p>Hypoxia</p>', '<p>Too little oxygen reaching the tissues.</p>', 0, 0, 'Term', 0, 0, NULL);
-- Numeric answers are JSON (AnswerNumericEntry); ordered ones carry correct_order; matrix grid rows one flag per option.
INSERT INTO answers (id, flashcard_id, v2_answer_id, text, raw_content, correct, sort_order, raw_rationale, correct_order,
                     navigation_item_id, matrix_grid_correct) VALUES
    (1, 1, 0, 'Heart rate', 'Heart rate', 1, 1, NULL, 0, 0, NULL),
    (2, 1, 0, 'Blood pressure', 'Blood pressure', 0, 2, NULL, 0, 0, NULL),
    (3, 1, 0, 'Temperature', 'Temperature', 0, 3, NULL, 0, 0, NULL),
    (4, 1, 0, 'Oxygen saturation', 'Oxygen saturation', 0, 4, NULL, 0, 0, NULL),
    (5, 2, 0, 'Heart rate of 72/min', 'Heart rate of 72/min', 0, 1, NULL, 0, 0, NULL),
    (6, 2, 0, 'Respiratory rate of 16/min', 'Respiratory rate of 16/min', 0, 2, NULL, 0, 0, NULL),
    (7, 2, 0, 'Oxygen saturation of 84%', 'Oxygen saturation of 84%', 1, 3, NULL, 0, 0, NULL),
    (8, 2, 0, 'Temperature of 36.8 °C', 'Temperature of 36.8 °C', 0, 4, NULL, 0, 0, NULL),
    (9, 3, 0, 'Rinse the hands under running water', 'Rinse the hands under running water', 0, 1, NULL, 3, 0, NULL),
    (10, 3, 0, 'Wet the hands and apply soap', 'Wet the hands and apply soap', 0, 2, NULL, 1, 0, NULL),
    (11, 3, 0, 'Dry the hands with a clean towel', 'Dry the hands with a clean towel', 0, 3, NULL, 4, 0, NULL),
    (12, 3, 0, 'Rub every surface for at least 20 seconds', 'Rub every surface for at least 20 seconds', 0, 4, NULL, 2, 0, NULL),
    (13, 4, 0, '{"numeric":"480","unit":"mL"}', '480 mL', 1, 1, NULL, 0, 0, NULL),
    (14, 5, 0, '{"numerator":"1","denominator":"2"}', '1/2', 1, 1, NULL, 0, 0, NULL),
    (15, 6, 0, '40', '40', 0, 1, NULL, 0, 0, NULL),
    (16, 6, 0, '60', '60', 1, 2, NULL, 0, 0, NULL),
    (17, 6, 0, '80', '80', 0, 3, NULL, 0, 0, NULL),
    (18, 6, 0, '80', '80', 0, 4, NULL, 0, 0, NULL),
    (19, 6, 0, '100', '100', 1, 5, NULL, 0, 0, NULL),
    (20, 6, 0, '120', '120', 0, 6, NULL, 0, 0, NULL),
    (21, 7, 0, 'Temperature of 37.0 °C', 'Temperature of 37.0 °C', 0, 1, NULL, 0, 0, '[true,false]'),
    (22, 7, 0, 'Heart rate of 130/min', 'Heart rate of 130/min', 0, 2, NULL, 0, 0, '[false,true]'),
    (23, 7, 0, 'Respiratory rate of 16/min', 'Respiratory rate of 16/min', 0, 3, NULL, 0, 0, '[true,false]'),
    (24, 9, 0, 'mmHg', 'mmHg', 1, 1, NULL, 0, 0, NULL),
    (25, 9, 0, 'mL', 'mL', 0, 2, NULL, 0, 0, NULL),
    (26, 10, 0, 'Sublingual', 'Sublingual', 1, 1, NULL, 0, 0, NULL),
    (27, 10, 0, 'Topical', 'Topical', 0, 2, NULL, 0, 0, NULL),
    (28, 11, 0, 'Practice questions', 'Practice questions', 0, 1, NULL, 0, 6, NULL),
    (29, 11, 0, 'Topics', 'Topics', 0, 2, NULL, 0, 7, NULL),
    (30, 11, 0, 'Videos', 'Videos', 0, 3, NULL, 0, 8, NULL),
    -- the hotspot card's answer is its region (below); its row lets the answer side show the result
    (31, 8, 0, 'The radial pulse site', 'The radial pulse site', 1, 1, NULL, 0, 0, NULL);
-- The hotspot flashcard's image (a placeholder shipped in the app's assets) and the region to tap on it.
INSERT INTO images (id, name, number, url) VALUES (1, 'Forearm', 1, 'file:///android_asset/images/forearm.png');
INSERT INTO hotspots (id, v3_flashcard_id, image_id, x1, y1, x2, y2, width) VALUES (1, 8, 1, 120, 340, 200, 420, 600);
INSERT INTO flashcards_attachments (flashcard_id, attachment_id) VALUES (3, 3);
-- The case of the matrix grid flashcard (its exhibit is under EXHIBITS).
INSERT INTO cases (id, content, raw_content, button_text) VALUES
    (1, 'Mr. Lee, 68, rests in bed on the second day after hip surgery. The nurse takes his vital signs.',
     '<p>Mr. Lee, 68, rests in bed on the second day after hip surgery. The nurse takes his vital signs.</p>', 'Patient');

-- SECTION: TOPICS (path = ids from the root; only roots are placed in a category)
INSERT INTO topics (id, parent_id, title, content, sort_order, path, topic_type, featured_attachment_id, created_at, updated_at) VALUES
    (1, 0, 'Cardiovascular System',
     '<h2>The heart and the vessels</h2><p>The heart pumps blood through the arteries to the body and back through the veins.</p>',
     1, '1', 'Standard', 3, 1700000000000, 1700000000000),
    (2, 1, 'Heart Sounds',
     '<p>S1 ("lub") is the closing of the mitral and tricuspid valves; S2 ("dub") is the closing of the aortic and pulmonic valves.</p>',
     1, '1.2', 'Standard', 0, 1700000000000, 1700000000000),
    (3, 0, 'Respiratory System',
     '<h2>Breathing</h2><p>A normal adult breathes <span class="annotation" data-id="50">12 to 20 times a minute</span> at rest.</p>',
     2, '3', 'Standard', 0, 1700000000000, 1700000000000),
    -- An exhibit, in no category.
    (4, 0, 'Vital Signs at 08:00',
     '<table><tr><td>Temperature</td><td>37.0 °C</td></tr><tr><td>Heart rate</td><td>130/min</td></tr><tr><td>Respiratory rate</td><td>16/min</td></tr></table>',
     3, '4', 'Standard', 0, 1700000000000, 1700000000000),
    -- The interactive case study's topic and its steps (under CASE STUDIES).
    (41, 0, 'Mr. Lee after Hip Surgery',
     '<p>Mr. Lee, 68, rests in bed on the second day after hip surgery. Follow his care step by step.</p>',
     4, '41', 'Case Study', 0, 1700000000000, 1700000000000),
    (42, 41, 'Vital Signs',
     '<p>At 08:00 his heart rate is 130/min at rest; his temperature and breathing are normal.</p>',
     1, '41.42', 'Case Study', 0, 1700000000000, 1700000000000),
    (43, 41, 'What the Nurse Does',
     '<p>The nurse checks the pulse again, looks for pain or bleeding and tells the surgeon.</p>',
     2, '41.43', 'Case Study', 0, 1700000000000, 1700000000000);
-- The annotation the Respiratory System topic's marked text opens, and the topic its reader's asset tray offers;
-- the clip its reader's action button plays.
INSERT INTO annotations (id, body) VALUES (50, '<p>Fewer than 12 or more than 20 breaths a minute is a sign to report.</p>');
INSERT INTO asset_associations (id, asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context,
                                button_text, created_at, updated_at, sort_order, display_type) VALUES
    (50, 3, 'Topic', 'asset tray', 1, 'Topic', NULL, 'The Heart', 1700000000000, 1700000000000, 1, NULL),
    (51, 3, 'Topic', 'primary action', 1, 'Attachment', NULL, 'Watch a Vital Signs Check', 1700000000000, 1700000000000, 1, NULL);

-- SECTION: ATTACHMENTS (content_meta: duration in seconds, thumbnail_url)
INSERT INTO attachments (id, name, content_file_name, content_content_type, content_file_size, content_updated_at, content_meta,
                         created_at, updated_at, url, small_content_url, large_content_url, small_preserved_ratio_url,
                         large_custom_preview_url) VALUES
    (1, 'Taking a Blood Pressure', 'blood-pressure.mp4', 'video/mp4', 24500000, '2023-11-14T22:13:20Z',
     '{"duration":"312.0","thumbnail_url":"https://media.example.com/thumbs/blood-pressure.jpg"}', 1700000000000, 1700000000000,
     'https://media.example.com/videos/blood-pressure.mp4', 'https://media.example.com/thumbs/blood-pressure-small.jpg',
     'https://media.example.com/thumbs/blood-pressure.jpg', NULL, NULL),
    (2, 'Heart Sounds Explained', 'heart-sounds.mp3', 'audio/mpeg', 2960000, '2023-11-14T22:13:20Z',
     '{"duration":"185.0","thumbnail_url":"https://media.example.com/thumbs/heart-sounds.jpg"}', 1700000000000, 1700000000000,
     'https://media.example.com/audio/heart-sounds.mp3', 'https://media.example.com/thumbs/heart-sounds-small.jpg',
     'https://media.example.com/thumbs/heart-sounds.jpg', NULL, NULL),
    (3, 'Hand Washing Steps', 'hand-washing.png', 'image/png', 184000, '2023-11-14T22:13:20Z',
     '{"thumbnail_url":"https://media.example.com/thumbs/hand-washing.jpg"}', 1700000000000, 1700000000000,
     'https://media.example.com/images/hand-washing.png', 'https://media.example.com/thumbs/hand-washing-small.jpg',
     'https://media.example.com/images/hand-washing.png', NULL, NULL);

-- SECTION: LEARNING MODULE, its sections and their items
INSERT INTO learning_modules (id, title, description, additional_information_html, completion_page_html, learning_module_type,
                              featured_attachment_id, created_at, updated_at, completion_time) VALUES
    (1, 'Patient Safety', 'Prevent falls and infections in two short sections.', NULL,
     '<p>Well done! You finished the module.</p>', 'Standard', 3, 1700000000000, 1700000000000, 15);
INSERT INTO module_sections (id, title, description, completion_page_html, learning_module_id, sort_order, created_at, updated_at) VALUES
    (1, 'Know the body', 'The heart and its sounds.', NULL, 1, 1, 1700000000000, 1700000000000),
    (2, 'Infection control', 'Clean hands save lives.', NULL, 1, 2, 1700000000000, 1700000000000);
INSERT INTO asset_associations (id, asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context,
                                button_text, created_at, updated_at, sort_order, display_type) VALUES
    (1, 1, 'ModuleSection', NULL, 2, 'Topic', NULL, NULL, 1700000000000, 1700000000000, 1, NULL),
    (2, 1, 'ModuleSection', NULL, 1, 'Attachment', NULL, NULL, 1700000000000, 1700000000000, 2, NULL),
    (3, 2, 'ModuleSection', NULL, 3, 'V3Flashcard', NULL, NULL, 1700000000000, 1700000000000, 1, NULL);

-- SECTION: EXHIBITS (a grouping of type Exhibit on a question, and its topics; the asset_a ids stay clear of the
-- module sections' ids, since the provider's module section lookup matches asset_a_id whatever its type)
INSERT INTO groupings (id, name, grouping_type, created_at, updated_at, completion_time) VALUES
    (3, 'Vital Signs', 'Exhibit', 1700000000000, 1700000000000, 0);
INSERT INTO asset_associations (id, asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context,
                                button_text, created_at, updated_at, sort_order, display_type) VALUES
    (4, 7, 'V3Flashcard', 'question', 3, 'Grouping', NULL, NULL, 1700000000000, 1700000000000, 1, NULL),
    (5, 3, 'Grouping', NULL, 4, 'Topic', NULL, NULL, 1700000000000, 1700000000000, 1, NULL);

-- SECTION: QUIZ GROUPINGS (a grouping of type Quiz is a quiz of its flashcards, listed under its category; a grouping's
-- answers are kept under its association ids, so these stay clear of the category ids)
INSERT INTO groupings (id, name, grouping_type, created_at, updated_at, completion_time) VALUES
    (30, 'Vital Signs Quiz', 'Quiz', 1700000000000, 1700000000000, 0);
INSERT INTO asset_associations (id, asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context,
                                button_text, created_at, updated_at, sort_order, display_type) VALUES
    (35, 30, 'Grouping', NULL, 1, 'V3Flashcard', NULL, NULL, 1700000000000, 1700000000000, 1, NULL),
    (36, 30, 'Grouping', NULL, 2, 'V3Flashcard', NULL, NULL, 1700000000000, 1700000000000, 2, NULL);
-- SECTION: CASE STUDIES (a grouping of type Case Study in a category of the Case Studies type: its topic, and the
-- questions whose answers make its progress)
INSERT INTO groupings (id, name, grouping_type, created_at, updated_at, completion_time) VALUES
    (40, 'Mr. Lee after Hip Surgery', 'Case Study', 1700000000000, 1700000000000, 10);
INSERT INTO asset_associations (id, asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context,
                                button_text, created_at, updated_at, sort_order, display_type) VALUES
    (45, 40, 'Grouping', NULL, 41, 'Topic', NULL, NULL, 1700000000000, 1700000000000, 1, NULL),
    (46, 40, 'Grouping', NULL, 7, 'V3Flashcard', NULL, NULL, 1700000000000, 1700000000000, 2, NULL),
    (47, 40, 'Grouping', NULL, 1, 'V3Flashcard', NULL, NULL, 1700000000000, 1700000000000, 3, NULL);

-- SECTION: WHAT EACH CATEGORY HOLDS (visibility 0 hides an asset from everyone but previewers)
INSERT INTO product_associations (id, category_id, asset_id, asset_type, sort_order, visibility, created_at, updated_at) VALUES
    (1, 1, 1, 'V3Flashcard', 1, 1, 1700000000000, 1700000000000),
    (2, 1, 2, 'V3Flashcard', 2, 1, 1700000000000, 1700000000000),
    (3, 1, 3, 'V3Flashcard', 3, 1, 1700000000000, 1700000000000),
    (4, 1, 4, 'V3Flashcard', 4, 1, 1700000000000, 1700000000000),
    (5, 1, 5, 'V3Flashcard', 5, 1, 1700000000000, 1700000000000),
    (6, 1, 6, 'V3Flashcard', 6, 1, 1700000000000, 1700000000000),
    (7, 1, 7, 'V3Flashcard', 7, 1, 1700000000000, 1700000000000),
    (8, 1, 8, 'V3Flashcard', 8, 1, 1700000000000, 1700000000000),
    (9, 1, 9, 'V3Flashcard', 9, 0, 1700000000000, 1700000000000),
    (10, 5, 10, 'V3Flashcard', 1, 1, 1700000000000, 1700000000000),
    (11, 2, 1, 'Topic', 1, 1, 1700000000000, 1700000000000),
    (12, 2, 3, 'Topic', 2, 1, 1700000000000, 1700000000000),
    (13, 3, 1, 'Attachment', 1, 1, 1700000000000, 1700000000000),
    (14, 3, 2, 'Attachment', 2, 1, 1700000000000, 1700000000000),
    (15, 3, 3, 'Attachment', 3, 1, 1700000000000, 1700000000000),
    (16, 4, 1, 'LearningModule', 1, 1, 1700000000000, 1700000000000),
    -- category 0: shown wherever it is linked
    (17, 0, 3, 'Grouping', 1, 1, 1700000000000, 1700000000000),
    (41, 0, 40, 'Grouping', 2, 1, 1700000000000, 1700000000000),
    -- the case study in its category
    (40, 40, 40, 'Grouping', 1, 1, 1700000000000, 1700000000000);
INSERT INTO product_associations (id, category_id, asset_id, asset_type, sort_order, visibility, created_at, updated_at) VALUES
    (30, 30, 30, 'V3Flashcard', 1, 1, 1700000000000, 1700000000000),
    (31, 30, 31, 'V3Flashcard', 2, 1, 1700000000000, 1700000000000),
    (32, 1, 30, 'Grouping', 1, 1, 1700000000000, 1700000000000);

-- SECTION: LIBRARY TAGS (taggings with parent 0 are the primary tags; tags_assets rows as the asset inserts write them)
INSERT INTO tags (id, name, visibility) VALUES (1, 'Clinical Skills', 1), (2, 'Watch and Listen', 1), (3, 'Read', 1);
INSERT INTO library_taggings (id, tag_id, sort_order, parent_id) VALUES (1, 1, 1, 0), (2, 2, 1, 1), (3, 3, 2, 1);
INSERT INTO tags_assets (tag_id, asset_id, asset_type, asset_title, asset_last_updated_at) VALUES
    (1, 1, 'Attachment', 'Taking a Blood Pressure', 1700000000000),
    (2, 1, 'Attachment', 'Taking a Blood Pressure', 1700000000000),
    (1, 2, 'Attachment', 'Heart Sounds Explained', 1700000000000),
    (2, 2, 'Attachment', 'Heart Sounds Explained', 1700000000000),
    (1, 1, 'Topic', 'Cardiovascular System', 1700000000000),
    (3, 1, 'Topic', 'Cardiovascular System', 1700000000000),
    (1, 3, 'Topic', 'Respiratory System', 1700000000000),
    (3, 3, 'Topic', 'Respiratory System', 1700000000000);

-- SECTION: DECKS AND CARDS (shown by the showcase and block widgets)
INSERT INTO decks (id, title, icon_id, deck_type) VALUES (1, 'Start Here', 3, 'Standard'), (2, 'Heart and Lung Sounds', 0, 'Episodes');
INSERT INTO cards (id, deck_id, sort_order, title, description, asset_type, asset_id, featured_image_id) VALUES
    (1, 1, 1, 'Taking a Blood Pressure', 'Watch the steps once before you practise.', 'Attachment', 1, 0),
    (2, 1, 2, 'Cardiovascular System', 'How the heart moves the blood.', 'Topic', 1, 0),
    (3, 1, 3, 'Patient Safety', 'A short module on falls and infections.', 'LearningModule', 1, 0),
    (4, 2, 1, 'Heart Sounds Explained', 'Learn to tell S1 from S2.', 'Attachment', 2, 0);

-- SECTION: NAVIGATION (an item's icons are the drawables nav_icon_<id>)
INSERT INTO navigation_icons (id, filename, url, created_at, updated_at) VALUES
    (1, 'nav_icon_1.png', NULL, 1700000000000, 1700000000000), (2, 'nav_icon_2.png', NULL, 1700000000000, 1700000000000),
    (3, 'nav_icon_3.png', NULL, 1700000000000, 1700000000000), (4, 'nav_icon_4.png', NULL, 1700000000000, 1700000000000),
    (5, 'nav_icon_5.png', NULL, 1700000000000, 1700000000000), (6, 'nav_icon_6.png', NULL, 1700000000000, 1700000000000),
    (7, 'nav_icon_7.png', NULL, 1700000000000, 1700000000000), (8, 'nav_icon_8.png', NULL, 1700000000000, 1700000000000),
    (9, 'nav_icon_9.png', NULL, 1700000000000, 1700000000000), (10, 'nav_icon_10.png', NULL, 1700000000000, 1700000000000);
INSERT INTO navigation_groups (id, name, created_at, updated_at) VALUES
    (1, 'bottom_navigation', 1700000000000, 1700000000000),
    (2, 'study_tools', 1700000000000, 1700000000000),
    (3, 'featured', 1700000000000, 1700000000000),
    (4, 'custom_quizzes', 1700000000000, 1700000000000),
    (50, 'topic_menu', 1700000000000, 1700000000000),
    (60, 'shortcuts', 1700000000000, 1700000000000),
    (70, 'help', 1700000000000, 1700000000000);
-- The resource of dashboard is an app dashboard, of *_categories and interactive_case_studies a category type, of
-- navigation_group a group.
INSERT INTO navigation_items (id, name, active_name, navigation_icon_id, active_navigation_icon_id, resource_id,
                              navigation_destination, navigation_group_id, sort_order, created_at, updated_at, theme_color_key) VALUES
    -- the bottom bar
    (1, 'Home', 'Home', 1, 2, 1, 'dashboard', 1, 1, 1700000000000, 1700000000000, NULL),
    (2, 'Quizzes', 'Quizzes', 3, 4, 1, 'quiz_categories', 1, 2, 1700000000000, 1700000000000, NULL),
    (3, 'Library', 'Library', 5, 6, 0, 'library', 1, 3, 1700000000000, 1700000000000, NULL),
    (4, 'Topics', 'Topics', 7, 8, 2, 'topic_categories', 1, 4, 1700000000000, 1700000000000, NULL),
    (5, 'Messages', 'Messages', 9, 10, 0, 'messages', 1, 5, 1700000000000, 1700000000000, NULL),
    -- the study tools the directory, tiles, library, test prep and reference widgets show
    (6, 'Practice Questions', NULL, 3, 4, 1, 'quiz_categories', 2, 1, 1700000000000, 1700000000000, NULL),
    (7, 'Topics', NULL, 7, 8, 2, 'topic_categories', 2, 2, 1700000000000, 1700000000000, NULL),
    (8, 'Videos', NULL, 5, 6, 3, 'attachment_categories', 2, 3, 1700000000000, 1700000000000, NULL),
    (9, 'Modules', NULL, 1, 2, 4, 'learning_module_categories', 2, 4, 1700000000000, 1700000000000, NULL),
    (40, 'Case Studies', NULL, 7, 8, 40, 'interactive_case_studies', 2, 8, 1700000000000, 1700000000000, NULL),
    -- the carousel's row (the study tools as cards) and the custom quiz widget's item
    (10, 'Study Tools', NULL, 1, 2, 2, 'navigation_group', 3, 1, 1700000000000, 1700000000000, NULL),
    (11, 'My Quizzes', NULL, 3, 4, 1, 'custom_quiz', 4, 1, 1700000000000, 1700000000000, NULL),
    -- in no group: opened by the checklist and the today widget
    (12, 'Bookmarks', NULL, 7, 8, 0, 'bookmarks', 0, 1, 1700000000000, 1700000000000, NULL),
    (13, 'Become a Member', NULL, 9, 10, 0, 'upgrade', 0, 2, 1700000000000, 1700000000000, NULL),
    (14, 'Quick Start', NULL, 3, 4, 1, 'flashcard_quickstart', 0, 3, 1700000000000, 1700000000000, NULL),
    -- asked once after sign-in (its resource: the recommended queue widget whose question it asks)
    (41, 'Your Study Plan', NULL, 1, 2, 14, 'questionnaire', 0, 4, 1700000000000, 1700000000000, NULL),
    -- the launcher's shortcuts (ShortcutsHelper); the resource of search is the search screen's type (1: voice search)
    (60, 'Bookmarks', NULL, 7, 8, 0, 'bookmarks', 60, 1, 1700000000000, 1700000000000, NULL),
    (61, 'Search', NULL, 1, 2, 0, 'search', 60, 2, 1700000000000, 1700000000000, NULL),
    (62, 'Voice Search', NULL, 3, 4, 1, 'search', 60, 3, 1700000000000, 1700000000000, NULL),
    -- the topic reader's menu
    (50, 'Bookmark', 'Bookmarked', 7, 8, 0, 'create_bookmark', 50, 1, 1700000000000, 1700000000000, NULL),
    (51, 'Note', NULL, 9, 10, 0, 'create_note', 50, 2, 1700000000000, 1700000000000, NULL),
    -- the help widget's: the help centre and the user's requests (the support SDK's screens)
    (70, 'Help Centre', NULL, 9, 10, 0, 'zendesk', 70, 1, 1700000000000, 1700000000000, NULL),
    (71, 'My Requests', NULL, 9, 10, 0, 'zendesk_tickets', 70, 2, 1700000000000, 1700000000000, NULL),
    -- the other apps of the maker (cross_sells)
    (63, 'More Apps', NULL, 5, 6, 0, 'cross_sells', 70, 3, 1700000000000, 1700000000000, NULL);
-- more study tools: the terms, the user's progress and the quiz groupings of the quiz categories
INSERT INTO navigation_items (id, name, active_name, navigation_icon_id, active_navigation_icon_id, resource_id,
                              navigation_destination, navigation_group_id, sort_order, created_at, updated_at, theme_color_key) VALUES
    (30, 'Terms', NULL, 7, 8, 30, 'term_categories', 2, 5, 1700000000000, 1700000000000, NULL),
    (31, 'Progress', NULL, 1, 2, 0, 'progress', 2, 6, 1700000000000, 1700000000000, NULL),
    (32, 'Quiz Sets', NULL, 3, 4, 1, 'grouping_categories', 2, 7, 1700000000000, 1700000000000, NULL);

-- SECTION: DASHBOARD, one widget of each type (model/WidgetType); configs are the JSON the config classes read
INSERT INTO app_dashboards (id, name, platform, user_classification, hidden_show_on_purchase) VALUES (1, 'Home', 'mobile', NULL, 0);
INSERT INTO dashboard_widgets (id, name, navigation_group_id, widget_type, question_id, icon_attachment_id, config) VALUES
    (1, 'Today', 0, 'today', 0, 0, '{"today_goal_card_title":"Today''s goal","today_quick_start_nav_item_id":14,'
     || '"today_suggested_goals":[{"title":"10 a day","goal":10},{"title":"20 a day","goal":20},{"title":"30 a day","goal":30}]}'),
    (2, 'Pick up where you left off', 0, 'resume', 0, 0, '{"resume_card_attachment_id":3}'),
    (3, 'Search', 0, 'search', 0, 0, NULL),
    (4, 'Messages', 0, 'messages_marquee', 0, 0, '{"days_until_disappear":7}'),
    (5, 'Exam countdown', 0, 'countdown', 0, 0, NULL),
    (6, 'Possibility of passing', 0, 'possibility_of_passing', 0, 0, NULL),
    (7, NULL, 3, 'carousel', 0, 0, NULL),
    (8, 'Study Tools', 2, 'directory', 0, 0, NULL),
    (9, 'Explore', 2, 'tiles', 0, 0, NULL),
    (10, 'Start Here', 0, 'showcase', 0, 0, NULL),
    (11, 'Listen and Learn', 0, 'block', 0, 0, NULL),
    (12, 'Media Library', 2, 'media_library', 0, 0, NULL),
    (13, 'Custom Quizzes', 4, 'custom_quiz', 0, 0, NULL),
    (14, 'Recommended for You', 0, 'recommended_queue', 11, 0, NULL),
    (15, 'Learners Like You', 0, 'social_proof', 0, 0,
     '{"social_proof_header":"You are not alone","social_proof_title":"Study with others",'
     || '"social_proof_description":"Practise every day and see how far you get.","social_proof_attachment_id":3,'
     || '"social_proof_share_text":"Share the app","social_proof_share_title":"Study with me",'
     || '"social_proof_share_description":"Questions, videos and topics in one app.",'
     || '"social_proof_share_url":"https://www.example.com/app","social_proof_share_sc":"social_proof"}'),
    (16, 'Test Prep', 2, 'test_prep', 0, 0, NULL),
    (17, 'Reference', 2, 'reference', 0, 0, NULL),
    (70, 'Help', 70, 'directory', 0, 0, NULL);
INSERT INTO app_dashboards_dashboard_widgets (app_dashboard_id, dashboard_widget_id, sort_order, hidden) VALUES
    (1, 1, 1, 0), (1, 2, 2, 0), (1, 3, 3, 0), (1, 4, 4, 0), (1, 5, 5, 0), (1, 6, 6, 0), (1, 7, 7, 0), (1, 8, 8, 0),
    (1, 9, 9, 0), (1, 10, 10, 0), (1, 11, 11, 0), (1, 12, 12, 0), (1, 13, 13, 0), (1, 14, 14, 0), (1, 15, 15, 0),
    (1, 16, 16, 0), (1, 17, 17, 0), (1, 70, 18, 0);
INSERT INTO dashboard_widgets_decks (id, dashboard_widget_id, deck_id, sort_order) VALUES (1, 10, 1, 1), (2, 11, 2, 1);

-- SECTION: PURCHASE ORDERS, a free one and two paid subscriptions (Google Play products), and what each unlocks
INSERT INTO purchase_orders (id, app_id, name, description, google_product_id, amazon_product_id, sort_order, tagline,
                             background_color_red, background_color_green, background_color_blue, background_color_alpha,
                             number_of_questions, number_of_quizzes, purchase_order_type_id, parent_id, is_free, tagline_html,
                             description_html, upgrade_image_url, show_on_mobile, user_classification, days_until_expiration) VALUES
    (1, 1, 'Free', 'The practice questions of Fundamentals.', NULL, NULL, 1, 'Start for free',
     96, 125, 139, 1.0, 8, 1, 1, 0, 1, '<p>Start for free</p>', '<p>The practice questions of Fundamentals.</p>', NULL, 1, NULL, 0),
    (2, 1, 'Monthly', 'Every question, topic, video and module.', 'com.qualadex.cdl.subscription.monthly', NULL, 2, 'Billed monthly',
     21, 101, 192, 1.0, 8, 1, 1, 0, 0, '<p>Billed monthly</p>', '<p>Every question, topic, video and module.</p>', NULL, 1, NULL, 30),
    (3, 1, 'Yearly', 'Every question, topic, video and module.', 'com.qualadex.cdl.subscription.yearly', NULL, 3, 'Best value',
     46, 125, 50, 1.0, 8, 1, 1, 0, 0, '<p>Best value</p>', '<p>Every question, topic, video and module.</p>', NULL, 1, NULL, 365);
INSERT INTO purchase_orders_categories (purchase_order_id, category_id) VALUES
    (1, 1), (2, 1), (2, 2), (2, 3), (2, 4), (2, 40), (3, 1), (3, 2), (3, 3), (3, 4), (3, 40);
INSERT INTO purchase_orders_navigation_items (purchase_order_id, navigation_item_id) VALUES
    (1, 2), (1, 6), (1, 11), (1, 14), (1, 70), (1, 71), (1, 63),
    (2, 2), (2, 4), (2, 6), (2, 7), (2, 8), (2, 9), (2, 10), (2, 11), (2, 14), (2, 70), (2, 71), (2, 63),
    (3, 2), (3, 4), (3, 6), (3, 7), (3, 8), (3, 9), (3, 10), (3, 11), (3, 14), (3, 70), (3, 71), (3, 63);
INSERT INTO purchase_orders_categories (purchase_order_id, category_id) VALUES (2, 30), (3, 30);
INSERT INTO purchase_orders_navigation_items (purchase_order_id, navigation_item_id) VALUES
    (2, 30), (2, 31), (2, 32), (3, 30), (3, 31), (3, 32),
    (2, 40), (3, 40),
    (2, 50), (2, 51), (3, 50), (3, 51);
INSERT INTO purchase_orders_attachments (purchase_order_id, attachment_id) VALUES (2, 1), (2, 2), (2, 3), (3, 1), (3, 2), (3, 3);
INSERT INTO purchase_orders_learning_modules (purchase_order_id, learning_module_id) VALUES (2, 1), (3, 1);
INSERT INTO purchase_orders_features (purchase_order_id, feature) VALUES (2, 'discussions'), (3, 'discussions');

-- SECTION: CHECKLIST (the onboarding tasks; action = the name ChecklistHelper is told, value = how many times)
INSERT INTO checklists (id, context, display_name, classification_id, created_at, updated_at) VALUES
    (1, 'Onboarding', 'Get started', NULL, 1700000000000, 1700000000000);
INSERT INTO checklist_items (id, checklist_id, display_name, action, value, navigation_item_id, sort_order, created_at, updated_at) VALUES
    (1, 1, 'Set a daily study goal', 'Set Study Goal', 1, 1, 1, 1700000000000, 1700000000000),
    (2, 1, 'Look at your bookmarks', 'View Bookmarks', 1, 12, 2, 1700000000000, 1700000000000),
    (3, 1, 'Unlock every question', 'Unlock Membership', 1, 13, 3, 1700000000000, 1700000000000);

-- SECTION: CROSS SELLS (the maker's other apps, which the cross_sells screen lists; no icons)
INSERT INTO cross_sells (_id, title, cta_link, app_icon_url, app_promotional_image_url) VALUES
    (60, 'Pharmacology Flashcards', 'https://www.example.com/apps/pharmacology', NULL, NULL),
    (61, 'Anatomy Atlas', 'https://www.example.com/apps/anatomy', NULL, NULL),
    (62, 'Dosage Calculations', 'https://www.example.com/apps/dosage', NULL, NULL);
