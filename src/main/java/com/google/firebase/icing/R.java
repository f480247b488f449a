package com.google.firebase.icing;

public final class R {
  private R() {}

  public static final class attr {
    public static final int allowShortcuts = 0x7f040032;
    public static final int contentProviderUri = 0x7f040102;
    public static final int corpusId = 0x7f040113;
    public static final int corpusVersion = 0x7f040114;
    public static final int defaultIntentAction = 0x7f04012c;
    public static final int defaultIntentActivity = 0x7f04012d;
    public static final int defaultIntentData = 0x7f04012e;
    public static final int documentMaxAgeSecs = 0x7f040148;
    public static final int featureType = 0x7f04018f;
    public static final int indexPrefixes = 0x7f0401de;
    public static final int inputEnabled = 0x7f0401e6;
    public static final int noIndex = 0x7f0402b6;
    public static final int paramName = 0x7f0402cf;
    public static final int paramValue = 0x7f0402d0;
    public static final int perAccountTemplate = 0x7f0402d8;
    public static final int schemaOrgProperty = 0x7f040310;
    public static final int schemaOrgType = 0x7f040311;
    public static final int searchEnabled = 0x7f04031b;
    public static final int searchLabel = 0x7f04031e;
    public static final int sectionContent = 0x7f040320;
    public static final int sectionFormat = 0x7f040321;
    public static final int sectionId = 0x7f040322;
    public static final int sectionType = 0x7f040323;
    public static final int sectionWeight = 0x7f040324;
    public static final int semanticallySearchable = 0x7f04032d;
    public static final int settingsDescription = 0x7f04032e;
    public static final int sourceClass = 0x7f04035c;
    public static final int subsectionSeparator = 0x7f04037a;
    public static final int toAddressesSection = 0x7f0403ef;
    public static final int trimmable = 0x7f04040c;
    public static final int userInputSection = 0x7f040417;
    public static final int userInputTag = 0x7f040418;
    public static final int userInputValue = 0x7f040419;

    private attr() {}
  }
  public static final class id {
    public static final int contact = 0x7f0a0126;
    public static final int date = 0x7f0a0145;
    public static final int demote_common_words = 0x7f0a0154;
    public static final int demote_rfc822_hostnames = 0x7f0a0155;
    public static final int email = 0x7f0a0189;
    public static final int html = 0x7f0a0215;
    public static final int icon_uri = 0x7f0a0224;
    public static final int index_entity_types = 0x7f0a0233;
    public static final int instant_message = 0x7f0a023c;
    public static final int intent_action = 0x7f0a023d;
    public static final int intent_activity = 0x7f0a023e;
    public static final int intent_data = 0x7f0a023f;
    public static final int intent_data_id = 0x7f0a0240;
    public static final int intent_extra_data = 0x7f0a0241;
    public static final int large_icon_uri = 0x7f0a0252;
    public static final int match_global_nicknames = 0x7f0a0288;
    public static final int omnibox_title_section = 0x7f0a02f5;
    public static final int omnibox_url_section = 0x7f0a02f6;
    public static final int plain = 0x7f0a0315;
    public static final int rfc822 = 0x7f0a03a7;
    public static final int text1 = 0x7f0a0448;
    public static final int text2 = 0x7f0a0449;
    public static final int thing_proto = 0x7f0a045d;
    public static final int url = 0x7f0a04ad;

    private id() {}
  }
  public static final class styleable {
    private styleable() {}

    public static final int[] AppDataSearch = {
    };
    public static final int[] Corpus = {
      0x7f040102, 0x7f040113, 0x7f040114, 0x7f040148,
      0x7f0402d8, 0x7f040311, 0x7f04032d, 0x7f04040c
    };
    public static final int Corpus_contentProviderUri = 0;
    public static final int Corpus_corpusId = 1;
    public static final int Corpus_corpusVersion = 2;
    public static final int Corpus_documentMaxAgeSecs = 3;
    public static final int Corpus_perAccountTemplate = 4;
    public static final int Corpus_schemaOrgType = 5;
    public static final int Corpus_semanticallySearchable = 6;
    public static final int Corpus_trimmable = 7;
    public static final int[] FeatureParam = {
      0x7f0402cf, 0x7f0402d0
    };
    public static final int FeatureParam_paramName = 0;
    public static final int FeatureParam_paramValue = 1;
    public static final int[] GlobalSearch = {
      0x7f04012c, 0x7f04012d, 0x7f04012e, 0x7f04031b,
      0x7f04031e, 0x7f04032e
    };
    public static final int GlobalSearch_defaultIntentAction = 0;
    public static final int GlobalSearch_defaultIntentActivity = 1;
    public static final int GlobalSearch_defaultIntentData = 2;
    public static final int GlobalSearch_searchEnabled = 3;
    public static final int GlobalSearch_searchLabel = 4;
    public static final int GlobalSearch_settingsDescription = 5;
    public static final int[] GlobalSearchCorpus = {
      0x7f040032
    };
    public static final int GlobalSearchCorpus_allowShortcuts = 0;
    public static final int[] GlobalSearchSection = {
      0x7f040320, 0x7f040323
    };
    public static final int GlobalSearchSection_sectionContent = 0;
    public static final int GlobalSearchSection_sectionType = 1;
    public static final int[] IMECorpus = {
      0x7f0401e6, 0x7f04035c, 0x7f0403ef, 0x7f040417,
      0x7f040418, 0x7f040419
    };
    public static final int IMECorpus_inputEnabled = 0;
    public static final int IMECorpus_sourceClass = 1;
    public static final int IMECorpus_toAddressesSection = 2;
    public static final int IMECorpus_userInputSection = 3;
    public static final int IMECorpus_userInputTag = 4;
    public static final int IMECorpus_userInputValue = 5;
    public static final int[] Section = {
      0x7f0401de, 0x7f0402b6, 0x7f040310, 0x7f040321,
      0x7f040322, 0x7f040324, 0x7f04037a
    };
    public static final int Section_indexPrefixes = 0;
    public static final int Section_noIndex = 1;
    public static final int Section_schemaOrgProperty = 2;
    public static final int Section_sectionFormat = 3;
    public static final int Section_sectionId = 4;
    public static final int Section_sectionWeight = 5;
    public static final int Section_subsectionSeparator = 6;
    public static final int[] SectionFeature = {
      0x7f04018f
    };
    public static final int SectionFeature_featureType = 0;
  }
}
