/*
 * REST endpoint strings for the community API, each built on
 * CommunityConfig.COMMUNITY_INTERFACE_URL. That field is not final, so none of these are
 * compile-time constants. Each is computed once, when this class initializes, from the value the
 * field has at that moment. If setUrlDomainPart has not run by then, Java string concatenation
 * turns the null into a literal "null" prefix, and later calls to setUrlDomainPart do not change
 * these values. The strings come in three kinds: fixed paths, prefixes ending in "/" for appending
 * an id, and String.format templates.
 */
package com.quarinor.communitynative.consts;

public class URIConsts {

	/**
	 * Fixed path, used as is; with prefix "D/app/v1/" it is "D/app/v1/sections".
	 */
	public static final String SECTION_TYPE = CommunityConfig.COMMUNITY_INTERFACE_URL + "sections";
	public static final String PLATE_SUBNODE = CommunityConfig.COMMUNITY_INTERFACE_URL + "subNodes/";
	/**
	 * Template: String.format(PLATE_NODE, "12") gives the prefix plus "nodes/12". %s accepts any
	 * argument through its toString.
	 */
	public static final String PLATE_NODE = CommunityConfig.COMMUNITY_INTERFACE_URL + "nodes/%s";
	public static final String PLATE_NODE_RECENT = CommunityConfig.COMMUNITY_INTERFACE_URL + "nodes/%s/recent";
	public static final String PLATE_NODE_HOT = CommunityConfig.COMMUNITY_INTERFACE_URL + "nodes/%s/hot";
	public static final String PLATE_SUBNODE_RECENT = CommunityConfig.COMMUNITY_INTERFACE_URL + "subNodes/%s/recent";
	public static final String PLATE_SUBNODE_HOT = CommunityConfig.COMMUNITY_INTERFACE_URL + "subNodes/%s/hot";
	public static final String UPLOAD_PHOTO = CommunityConfig.COMMUNITY_INTERFACE_URL + "upload";
	//帖子
	public static final String POST_MESSAGE = CommunityConfig.COMMUNITY_INTERFACE_URL + "threads";
	/**
	 * Prefix form: append the thread id directly, e.g. THREAD_DETAIL + 42 gives the prefix plus
	 * "threads/42".
	 */
	public static final String THREAD_DETAIL = CommunityConfig.COMMUNITY_INTERFACE_URL + "threads/";
	/**
	 * Two %s slots filled in order: format(THREAD_REPLY, 7, 3) gives the prefix plus
	 * "threads/7/replies/3".
	 */
	public static final String THREAD_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "threads/%s/replies/%s";
	/**
	 * %d needs an integral argument: passing 42 gives the prefix plus "threads/42/vote", while
	 * passing a String throws IllegalFormatConversionException.
	 */
	public static final String THREAD_VOTE = CommunityConfig.COMMUNITY_INTERFACE_URL+"threads/%d/vote";
	public static final String REPORT_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "report/reply/";
	public static final String REPORT_THREAD = CommunityConfig.COMMUNITY_INTERFACE_URL + "report/thread/" ;
	public static final String FOLLOW_THREAD = CommunityConfig.COMMUNITY_INTERFACE_URL + "follow/thread/";
	public static final String FOLLOW_USER = CommunityConfig.COMMUNITY_INTERFACE_URL + "follow/user/";
	/**
	 * Unlike the other follow endpoints, the node id here is filled by format rather than
	 * appended.
	 */
	public static final String FOLLOW_PLATE = CommunityConfig.COMMUNITY_INTERFACE_URL + "follow/node/%s";
	public static final String COLLECT_THREAD = CommunityConfig.COMMUNITY_INTERFACE_URL + "favorite/thread/";
	public static final String LIKE_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "like/reply/";
	public static final String LIKE_THREAD = CommunityConfig.COMMUNITY_INTERFACE_URL + "like/thread/";
	public static final String SUBMIT_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "replies";
	public static final String REPLY_DETAIL = CommunityConfig.COMMUNITY_INTERFACE_URL + "replies/";
	/**
	 * Template: format(SHARE_THREAD, 5) gives the prefix plus "threads/5/shared".
	 */
	public static final String SHARE_THREAD = CommunityConfig.COMMUNITY_INTERFACE_URL + "threads/%s/shared";
	
	//问答
	public static final String POST_QUESTION = CommunityConfig.COMMUNITY_INTERFACE_URL + "questions";
	public static final String TAG_TYPES = CommunityConfig.COMMUNITY_INTERFACE_URL + "questions/tagTypes";
	/**
	 * Prefix form: the question id is appended, as the trailing comment notes.
	 */
	public static final String QUESTION_DETAIL = CommunityConfig.COMMUNITY_INTERFACE_URL + "questions/";//+id
	public static final String REWARD_GRADS = CommunityConfig.COMMUNITY_INTERFACE_URL + "questions/rewards";
	public static final String FOLLOW_QUESTION = CommunityConfig.COMMUNITY_INTERFACE_URL + "follow/questions/";
	public static final String LIKE_ANSWER = CommunityConfig.COMMUNITY_INTERFACE_URL + "like/answers/";
	public static final String LIKE_ANSWER_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "like/comments/";
	/**
	 * %d template, so the question id must be an int or long: format(ANSWER_LIST, 9) gives the
	 * prefix plus "questions/9/answers".
	 */
	public static final String ANSWER_LIST = CommunityConfig.COMMUNITY_INTERFACE_URL + "questions/%d/answers";
	public static final String UPLOAD_ANSWER = CommunityConfig.COMMUNITY_INTERFACE_URL + "answers";
	public static final String ANSWER_DETAIL = CommunityConfig.COMMUNITY_INTERFACE_URL + "answers/";//+id
	public static final String SUBMIT_ANSWER_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "comments";
	public static final String REPORT_ANSWER_REPLY = CommunityConfig.COMMUNITY_INTERFACE_URL + "report/comment/";
	public static final String REPORT_ANSWER = CommunityConfig.COMMUNITY_INTERFACE_URL + "report/answer/";
	public static final String REPORT_QUESTION = CommunityConfig.COMMUNITY_INTERFACE_URL + "report/question/";
	public static final String ANSWER_REPLY_LIST = CommunityConfig.COMMUNITY_INTERFACE_URL + "answers/%d/comments";
	/**
	 * %d template: format(ADOPT_ANSWER, 4) gives the prefix plus "answers/adopt/answers/4".
	 */
	public static final String ADOPT_ANSWER = CommunityConfig.COMMUNITY_INTERFACE_URL + "answers/adopt/answers/%d";
	
	
	//首页
	public static final String PLATE_LIST_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"nodes";
	/**
	 * Resolves to the same string as POST_MESSAGE, just as REWARD_ISSUE_FILTER_URL matches
	 * POST_QUESTION.
	 */
	public static final String POST_LIST_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"threads";
	public static final String BANNER_LIST_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"banners";
	public static final String EXCELLENT_POST_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"threads/excellent";
	public static final String REWARD_ISSUE_URL =CommunityConfig.COMMUNITY_INTERFACE_URL +"questions/recent";
	public static final String REWARD_ISSUE_FILTER_URL =CommunityConfig.COMMUNITY_INTERFACE_URL +"questions";
	/**
	 * Resolves to the same string as SECTION_TYPE.
	 */
	public static final String PLATE_MORE_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+"sections";

	/**
	 * %s template taking a user id: format(PLATE_MY_FOLLOWED_URL, "u1") gives the prefix plus
	 * "users/u1/sections".
	 */
	public static final String PLATE_MY_FOLLOWED_URL =CommunityConfig.COMMUNITY_INTERFACE_URL +"users/%s/sections";
	public static final String SEARCH_POST_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"threads/search/";
	public static final String SEARCH_QUESTION_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"answers/search/";
	public static final String SEARCH_USER_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"users/search/";
	public static final String POST_CHAT_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+"chat/";
	/**
	 * Three %s slots filled left to right: format(CHAT_RECORD_URL, a, b, c) gives the prefix plus
	 * "chat/a/b/c".
	 */
	public static final String CHAT_RECORD_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"chat/%s/%s/%s";
	public static final String CHAT_LIST_URL=CommunityConfig.COMMUNITY_INTERFACE_URL+"chats";
	public static final String LOGIN_USER_NICK_SET_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+ "user/bind";
	public static final String LOGIN_USER_INFO_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+"user/info";
	
	//个人中心
	public static final String OTHER_USER_INFO_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/";
	public static final String FANS_LIST_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%s/followers";
	public static final String MY_COLLECT_URL =CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%s/favorites";
	public static final String MY_FOLLOW_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%s/follows";
	public static final String MY_POST_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%s/threads";
	public static final String MY_REPLY_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%s/replies";
	public static final String MY_CREDIT_URL=CommunityConfig.COMMUNITY_INTERFACE_URL + "user/credit";
	public static final String FOLLOW_STATE_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "notification/watch";
	public static final String FOLLOW_ISSUE_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%s/follow/questions";
	/**
	 * This template and CENTER_ANSWER_URL use %d, while the other users templates use %s, so
	 * callers here must pass an integral user id.
	 */
	public static final String CENTER_QUESTION_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%d/questions";
	public static final String CENTER_ANSWER_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "users/%d/answers";
	/**
	 * Built with String.format instead of +, yet it is still evaluated once at class
	 * initialization; a null prefix formats as "null".
	 */
	public static final String UPLOAD_AVATAR = String.format("%s%s",CommunityConfig.COMMUNITY_INTERFACE_URL,"user/avatar");

	//好问题
	public static final String New_POST_URL =CommunityConfig.COMMUNITY_INTERFACE_URL + "threads/recent";//社区帖子流
	/**
	 * Fixed path with no placeholder, used as is.
	 */
	public static final String MOST_WATCHED_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "ranks";
	public static final String QUESTION_RELATED_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "questions/search/";

	//偶像动态
	public static final String IDOL_POST_ISSUE_URL = CommunityConfig.COMMUNITY_INTERFACE_URL + "notification/moment";

	//邀请回复
	public static final String INVITE_USER_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+ "answers/invite/users/%d/questions/%d";
	/**
	 * Two %d slots in order: format(INVITE_EXPERT_URL, 5, 9) gives the prefix plus
	 * "users/5/invite/9/expert/users".
	 */
	public static final String INVITE_EXPERT_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+ "users/%d/invite/%d/expert/users";
	public static final String INVITE_FOLLOWED_USER_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+ "users/%d/invite/%d/follow/users";
	/**
	 * Mixed template: the first slot takes any value through %s and the second needs an integer,
	 * e.g. format(INVITE_SEARCH_USER_URL, "abc", 2) gives the prefix plus
	 * "users/invite/search/abc/2".
	 */
	public static final String INVITE_SEARCH_USER_URL = CommunityConfig.COMMUNITY_INTERFACE_URL+ "users/invite/search/%s/%d";
}
