/*
 * Holds app-wide constants: preference, request and extra key names, media file names, numeric
 * limits, request codes and message type codes. Nothing here has state; every member is a static
 * final value.
 */
package com.evvenex.dating;

public class GlobalVar
{
	/**
	 * Compile-time constant, so code guarded by it is fixed at build time.
	 */
	public static final boolean debugEmail = true;
    public static final String s3_url = "http://p2dintro.s3-website-us-east-1.amazonaws.com/";
    /**
     * The Z is quoted, so a SimpleDateFormat built from this pattern treats it as a literal letter
     * and reads or writes no time-zone offset itself.
     */
    public static final String dateformat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String s3default = "default";

    /**
     * File names for the user's own picture and video and for the challenge picture, video and
     * thumbnail; each pair of own and challenge names differs, so the two kinds can be stored side
     * by side without overwriting each other.
     */
    public static final String my_picture_name = "mypicture.jpg";
    public static final String ch_picture_name = "chpicture.jpg";
    public static final String my_video_name = "video.mp4";
    public static final String ch_video_name = "chvideo.mp4";
    public static final String ch_thumb_name = "chthumb.jpg";

    /**
     * Game types are strings, not ints, so they must be compared with equals.
     */
    public static final String game_type_truth = "0";
    public static final String game_type_dare = "1";

    /**
     * Standard OAuth 1.0a query parameter name carrying the verifier back to the callback.
     */
    public static final String TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    public static final String TWITTER_CALLBACK = "http://evvenex.android.app";

    /**
     * Each value equals its constant's name.
     */
    public static final String TYPE_ASK = "TYPE_ASK";
    public static final String TYPE_REPLY = "TYPE_REPLY";
    public static final String TYPE_CHALLENGE = "TYPE_CHALLENGE";
    public static final String TYPE_EDITCHVID = "TYPE_EDITCHVID";
    /**
     * Every key in this group starts with "c_" and none of the p-prefixed values below does, so a
     * c key never collides with a p key in the same Bundle or map.
     */
    public static final String cAnswer  = "c_answer";
    public static final String cChal  = "c_chal";
    public static final String cChid   = "c_chid";
    public static final String cCid   = "c_cid";
    public static final String cCity   = "c_city";
    public static final String cComm   = "c_comm";
    public static final String cContactid  = "c_contactid";
    public static final String cCountry  = "c_country";
    public static final String cDelshows  = "c_delshows";
    public static final String cEditmode  = "c_editmode";
    public static final String cEmail  = "c_email";
    public static final String cFrag1  = "c_frag1";
    public static final String cFrag2  = "c_frag2";
    public static final String cGame  = "c_game";
    public static final String cGamescreen  = "c_gamescreen";
    public static final String cGender  = "c_gender";
    public static final String cId  = "c_id";
    public static final String cInv  = "c_inv";
    public static final String cInvite  = "c_invite";
    public static final String cItem  = "c_item";
    public static final String cJson  = "c_json";
    public static final String cMychal  = "c_mychal";
    public static final String cName = "c_name";
    public static final String cNewdate  = "c_newdate";
    public static final String cNewmsg  = "c_newmsg";
    public static final String cNote = "c_note";
    public static final String cOrgscreen  = "c_orgscreen";
    public static final String cOthers  = "c_others";
    public static final String cPheight  = "c_pheight";
    public static final String cPict = "c_pict";
    public static final String cPrivate = "c_private";
    public static final String cProfile = "c_profile";
    public static final String cPwidth  = "c_pwidth";
    public static final String cResult  = "c_result";
    public static final String cSel  = "c_sel";
    public static final String cSmstate  = "c_smstate";
    public static final String cState  = "c_state";
    public static final String cText = "c_text";
    public static final String cTitler  = "c_titler";
    public static final String cUsefrontcam  = "c_usefrontcam";
    public static final String cUsegallery  = "c_usegallery";
    public static final String cUsetmp  = "c_usetmp";
    public static final String cVplayed  = "c_vplayed";
    /**
     * Keys shared by SharedPreferences, server request parameters, JSON fields and Intent extras;
     * CustomTitle uses pId, pScore, pSstat and pSdays as preference keys, sends pId as the
     * get_points parameter, and puts pLogout and pFlogout into the login Intent.
     */
    public static final String pAbout  = "about";
    public static final String pBlocked = "blocked";
    public static final String pCcode = "ccode";
    public static final String pCdg  = "cdg";
    public static final String pChal  = "chal";
    public static final String pChat   = "chat";
    public static final String pChatEnabled = "chat_enabled";
    public static final String pChatnew  = "chatnew";
    public static final String pChid  = "chid";
    public static final String pChpic = "chpic";
    public static final String pChthumb  = "chthumb";
    public static final String pChvid  = "chvid";
    public static final String pCity  = "city";
    public static final String pCode  = "code";
    public static final String pComment  = "comment";
    public static final String pContactid  = "contactid";
    public static final String pCount = "count";
    public static final String pCountry  = "country";
    public static final String pCreditCount  = "credit_count";
    public static final String pDate  = "date";
    public static final String pDateanswer = "dateanswer";
    public static final String pDatenew  = "datenew";
    public static final String pDatingstate  = "datingstate";
    public static final String pDislike  = "dislike";
    public static final String pDob = "dob";
    public static final String pEmail  = "email";
    public static final String pEmailValid  = "email_valid";
    public static final String pFirstname = "firstname";
    public static final String pFlogout = "flogout";
    public static final String pFn  = "fn";
    public static final String pGCMType  = "gcmtype";
    public static final String pGame  = "game";
    public static final String pGender  = "gender";
    public static final String pHeight  = "height";
    public static final String pHelp012  = "help012";
    public static final String pHelp030  = "help030";
    public static final String pHelp060  = "help060";
    public static final String pId  = "id";
    public static final String pImportant = "important";
    public static final String pIntro = "intro";
    public static final String pInv   = "inv";
    public static final String pInvite  = "invite";
    public static final String pJump  = "jump";
    public static final String pLang  = "lang";
    public static final String pLastname = "lastname";
    public static final String pLike = "like";
    public static final String pLoggedin = "loggedin";
    public static final String pLogout = "logout";
    public static final String pMarital      = "marital";
    public static final String pMaxAge  = "maxage";
    public static final String pMessage = "message";
    public static final String pMinAge  = "minage";
    public static final String pMyid  = "myid";
    public static final String pNewpass = "newpass";
    public static final String pNote  = "note";
    public static final String pOnline = "online";
    public static final String pPartner  = "partner";
    public static final String pPassword = "password";
    public static final String pPccode = "pccode";
    public static final String pPhone  = "phone";
    public static final String pPic  = "pic";
    public static final String pPict  = "pict";
    public static final String pPos  = "pos";
    public static final String pPrivacy = "privacy";
    public static final String pProf  = "prof";
    public static final String pScore  = "score";
    public static final String pSdays   = "sdays";
    public static final String pSmstate = "smstate";
    public static final String pSname  = "sname";
    /**
     * Written as 0 by show_options before each request and kept at 0 on any failure.
     */
    public static final String pSstat = "sstat";
    public static final String pState    = "state";
    public static final String pStatus   = "status";
    public static final String pSugg = "sugg";
    public static final String pSw_ver = "sw_ver";
    public static final String pTdate = "tdate";
    public static final String pTruthordare = "truthordare";
    public static final String pTwitterkey = "twitterkey";
    public static final String pTwittersec = "twittersec";
    public static final String pType    = "type";
    public static final String pVideo   = "video";
    public static final String pVideonew    = "videonew";
    public static final String pViews   = "views";
    /**
     * Result field of server responses; show_options treats a value of 0 as success and reads the
     * other fields only then.
     */
    public static final String dbResult  = "res";

    public static final float screen_scale_factor = 0.8F;
    /**
     * Width and height are equal, so pictures sized with them come out square.
     */
    public static final int bitmap_height = 200;
    public static final int bitmap_width = 200;
    public static final int pic_update_time = 12000;
    public static final int pCorner  = 5;
    public static final int pCornerD = 10;
    /**
     * Caps of 200 for messages and contacts.
     */
    public static final int max_messages = 200;
    public static final int max_contacts = 200;
    /**
     * The preference codes 0 and 1 match gender_male and gender_female below, so a single gender
     * can be compared with a preference directly; 2 has no single-gender counterpart.
     */
    public static final int GENDER_PREF_MALE = 0;
    public static final int GENDER_PREF_FEMALE = 1;
    public static final int GENDER_PREF_MIXED = 2;
    public static final int min_players = 3;
    public static final int min_time_diff = 8;
    /**
     * Inclusive bounds for an age range, 18 to 99.
     */
    public static final int adult_age = 18;
    public static final int maximum_age = 99;
    public static final int gender_male = 0;
    public static final int gender_female = 1;

    /**
     * Request codes for startActivityForResult; the two values differ so onActivityResult can tell
     * the replies apart.
     */
    public static final int WATCH_VIDEO_REQUEST = 991;
    public static final int SEND_REPLY_REQUEST = 992;

    /**
     * Message type codes 1 to 7, all distinct, compared against the value sent under the pGCMType
     * key.
     */
    public static final int GCM_TYPE_CHAT = 1;
    public static final int GCM_TYPE_GAME_ADVANCE = 2;
    public static final int GCM_TYPE_CONTACT_REMOVED = 3;
    public static final int GCM_TYPE_DATING_MESSAGE = 4;
    public static final int GCM_TYPE_CHALLENGE = 5;
    public static final int GCM_TYPE_FORCE_LOGOUT = 6;
    public static final int GCM_TYPE_LOGOUT_SECOND_DEVICE = 7;

    public static final float semitrans = 0.5F;
}
