/*
 * Holds the full address of each backend call the app makes. Each address is the base from
 * Constants.URL_ADDRESS with a controller and action path added, such as /Account/Login or
 * /Comment/Publish. The joining happens once, when this class is first initialised, so the base
 * has to be settled, through the app.baseUrl system property that Constants reads, before any of
 * these fields is first touched. Changing the property after that point does not change these
 * strings. The paths are grouped by backend area: Authentication, SystemConfig, Account, Topic,
 * Comment, Attention, Report, Notice, BlackList, IM and Collect.
 */
package com.lanmefen.pingkrproject.common.constants;

/**
 * The URL fields are static but not final, unlike Constants.URL_ADDRESS, so any code can reassign
 * one at run time and every later reader sees the new value. Because they are not compile-time
 * constants, callers such as TokenUtlils read them when they run rather than having the text
 * copied in at build time. So reassigning PHONE_GetToken_URL before a token request does change
 * where that request goes. The base address is fixed when the class is first initialised, so every
 * address built here shares one base.
 */
public class NetContants {
	
	/**
	 * This is a content-type parameter, not a complete header value, because it holds no media
	 * type; joined to one it would read, for example, "application/json; " + TYPE_UTF_8_CHARSET.
	 * As a final field set from a literal it is a compile-time constant, so classes that use it
	 * get the text copied in at build time. Changing it here only takes effect in those classes
	 * after they are rebuilt.
	 */
	public static final String TYPE_UTF_8_CHARSET = "charset=UTF-8";
	
	/**
	 * 获取token的url
	 */
	public static String PHONE_GetToken_URL = Constants.URL_ADDRESS+"/Authentication/GetToken";
	
	/**
	 * 生成appid的url
	 */
	public static String PHONE_GetAppId_URL = Constants.URL_ADDRESS+"/Authentication/Generate";
	
	/**
	 * 判断是否需要邀请码
	 */
	public static String PHONE_IsNeedInvitaionCode_URL = Constants.URL_ADDRESS+"/SystemConfig/IsNeedInvitaionCode";
	
	/**
	 * 判断是账号是否存在的url
	 */
	public static String PHONE_ExistsAccount_URL = Constants.URL_ADDRESS + "/Account/ExistsAccount";
	
	/**
	 * 判断昵称是否存在的url
	 */
	public static String PHONE_ExistsNickName_URL = Constants.URL_ADDRESS + "/Account/ExistsNickName";
	
	/**
	 *注册的url
	 */
	public static String PHONE_Regregister_URL = Constants.URL_ADDRESS + "/Account/Regregister";
	/**
	 *登录的url
	 */
	public static String PHONE_LOGIN_URL = Constants.URL_ADDRESS + "/Account/Login";
	/**
	 * 获取个人中心资料的Url
	 */
	public static String PHONE_GetBaseInformation_URL = Constants.URL_ADDRESS + "/Account/GetBaseInformation";
	
	/**
	 * 保存新密码的url
	 */
	public static String PHONE_SetPass_URL = Constants.URL_ADDRESS + "/Account/SetPass";
	
	/**
	 * 设置个人简介的URL
	 */
	public static String PHONE_SetBaseIntro_URL = Constants.URL_ADDRESS + "/Account/SetBaseIntro";
	
	/**
	 * 修改头像的URL
	 */
	public static String PHONE_ReplaceThumb_URL = Constants.URL_ADDRESS + "/Account/ReplaceThumb";
	
	/**
	 * 发布标签的URL
	 */
	public static String PHONE_Topic_URL = Constants.URL_ADDRESS + "/Topic/Publish";
	
	/**
	 * 发布评论的URL
	 */
	public static String PHONE_Comment_URL = Constants.URL_ADDRESS + "/Comment/Publish";
	
	/**
	 * 修改评论的URL
	 */
	public static String PHONE_ModifyComment_URL = Constants.URL_ADDRESS + "/Comment/Modify";
	
	/**
	 * 检测评论是否存在的Url
	 */
	public static String PHONE_ExistsComment_URL = Constants.URL_ADDRESS + "/Comment/ExistsComment";
	
	/**
	 * 搜索标签的Url
	 */
	public static String PHONE_Search_URL = Constants.URL_ADDRESS + "/Topic/Search";
	
	/**
	 * 搜索用戶Url
	 */
	public static String PHONE_Account_URL = Constants.URL_ADDRESS + "/Account/Search";
	
	/**
	 * 搜索标签列表
	 */
	public static String PHONE_SearchTopicList_URL = Constants.URL_ADDRESS + "/Topic/SearchTopicList";
	
	
	/**
	 * 获取与用户关联的标签
	 */
	public static String PHONE_SearchList_URL = Constants.URL_ADDRESS +"/Topic/GetRelationEntry";
	
	
	/**
	 * 获取全部的标签
	 */
	public static String PHONE_AllSList_URL = Constants.URL_ADDRESS+"/Topic/GetAllEntry";
	
	/**
	 * 获取标签的信息
	 */
	public static String PHONE_Target_Entry_URL = Constants.URL_ADDRESS+"/Topic/GetEntryInfo";
	
	/**
	 * 获取标签的评论列表
	 */
	public static String PHONE_Target_Infos_URL = Constants.URL_ADDRESS+"/Comment/GetTopicCommentList";
	
	
	 /**
	  * 点赞的Url
	  */
	public static String PHONE_Like_URL = Constants.URL_ADDRESS+"/Comment/Like";
	
	 /**
	  * 取消点赞的Url
	  */
	public static String PHONE_DisLike_URL = Constants.URL_ADDRESS+"/Comment/DisLike";
	
	
	 /**
	  * 获取最新评论
	  */
	public static String PHONE_ShouYe_URL = Constants.URL_ADDRESS+"/Comment/NewComment";
	
	
	 /**
	  * 获取评论列表
	  */
	public static String PHONE_NewPublic_URL = Constants.URL_ADDRESS+"/Comment/GetCommentList";
	
	
	/**
	 * 获取用户的评论
	 */
	public static String PHONE_SelfTopic_URL = Constants.URL_ADDRESS+"/Comment/UserComment";
	
	/**
	 * 获取用户的评论分组
	 */
	public static String PHONE_SelfCommentGroup_URL = Constants.URL_ADDRESS+"/Comment/UserCommentGroup";
	
	/**
	 * 获取单条评论
	 */
	public static String PHONE_SingleDetails_URL = Constants.URL_ADDRESS+"/Comment/SingleDetails";
	
	/**
	 * 获取某用户的数据统计
	 */
	public static String PHONE_DetailScake_URL = Constants.URL_ADDRESS+"/Comment/AccountStatistics";
	
	/**
	 * 关注 
	 */
	public static String PHONE_Attention_URL = Constants.URL_ADDRESS+"/Attention/Attention";
	
	/**
	 * 取消关注 
	 */
	public static String PHONE_CancelAttentions_URL = Constants.URL_ADDRESS+"/Attention/CancelAttentions";
	
	/**
	 * 获取关注的人列表 
	 */
	public static String PHONE_GetAttention_URL = Constants.URL_ADDRESS+"/Attention/GetAttention";
	
	
	/**
	 * 找回密码 
	 */
	public static String PHONE_FindPass_URL = Constants.URL_ADDRESS+"/Account/ResetPass";
	/**
	 * 保存版本号
	 */
	public static String PHONE_SetAppVer_URL = Constants.URL_ADDRESS+"/SystemConfig/SetAppVer";
	
	/**
	 * 获取版本号
	 */
	public static String PHONE_GetAppVer_URL = Constants.URL_ADDRESS+"/SystemConfig/GetAppVer";
	
	/**
	 * 评论的回复列表
	 */
	public static String PHONE_ShowReplyList_URL = Constants.URL_ADDRESS+"/Comment/ShowReplyList";
	
	
	/**
	 * 回复评论
	 */
	public static String PHONE_Reply_URL = Constants.URL_ADDRESS+"/Comment/Reply";
	
	
	/**
	 * 举报
	 */
	public static String PHONE_Report_URL = Constants.URL_ADDRESS+"/Report/Add";
	
	/**
	 * 第三方登陆
	 */
	public static String PHONE_ThirdPartyLogin_URL = Constants.URL_ADDRESS+"/Account/ThirdPartyLogin";
	
	
	/**
	 * 删除自己的评论
	 */
	public static String PHONE_DeleteMyComment_URL = Constants.URL_ADDRESS+"/Comment/DeleteMyComment";
	
	
	/**
	 * 删除自己的回复
	 */
	public static String PHONE_DeleteReply_URL = Constants.URL_ADDRESS+"/Comment/DeleteReply";
	
	
	/**
	 * 获取APP消息
	 */
	public static String PHONE_NoticeList_URL = Constants.URL_ADDRESS+"/Notice/List";
	
	
	/**
	 * 将某用户加入到黑名单
	 */
	public static String PHONE_BlackListAdd_URL=Constants.URL_ADDRESS+"/BlackList/Add";
	
	/**
	 * 将某用户移除黑名单
	 */
	public static String PHONE_BlackListRemove_URL=Constants.URL_ADDRESS+"/BlackList/Remove";
	
	/**
	 * 获取黑名单下所有的用户列表
	 */
	public static String PHONE_BlackList_URL=Constants.URL_ADDRESS+"/BlackList/List";
	
	/**
	 * 获取标签分类标签
	 */
	public static String PHONE_GetTagList_URL=Constants.URL_ADDRESS+"/Topic/GetExplainList";


	/**
	 * 获取环信信息
	 */
	public static String PHONE_getHuanXinInfo_URL=Constants.URL_ADDRESS+"/Account/HuanXin";


	/**
	 * 获取聊天记录
	 */
	public static String PHONE_getIMMessageList_URL=Constants.URL_ADDRESS+"/IM/GetMessageList";

	/**
	 * 获取某标签下的所有图片
	 */
	public static String PHONE_GetEntryAllPic_URL=Constants.URL_ADDRESS+"/Topic/GetEntryAllPic";

	/**
	 * 查看某条评论点赞用户列表
	 */
	public static String PHONE_GetCommentAgreeList_URL=Constants.URL_ADDRESS+"/Account/GetCommentAgreeList";

	/**
	 * 获取推荐用户列表
	 */
	public static String PHONE_RecommendAccountList_URL=Constants.URL_ADDRESS+"/Account/RecommendAccountList";

	/**
	 * 获取通讯录好友
	 */
	public static String PHONE_GetMailListFriends_URL=Constants.URL_ADDRESS+"/Attention/GetMailListFriends";

	/**
	 * 加入收藏
	 */
	public static String PHONE_DoCollect_URL=Constants.URL_ADDRESS+"/Collect/Add";

	/**
	 * 取消收藏
	 */
	public static String PHONE_CancleCollect_URL=Constants.URL_ADDRESS+"/Collect/Delete";

	/**
	 * 获取收藏列表
	 */
	public static String PHONE_GetCollectList_URL=Constants.URL_ADDRESS+"/Collect/List";

	/**
	 * 按标签名获取评论
	 */
	public static String PHONE_GetCommentByTname_URL=Constants.URL_ADDRESS+"/Topic/GetCommentByTname";


}
