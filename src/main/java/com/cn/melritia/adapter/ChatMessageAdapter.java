/*
 * Turns live-room chat records (MsgData) into list rows, where each row is a single TextView built
 * from text, coloured spans, clickable spans and inline images. getView reuses rows through a view
 * holder and hands each record to bindHolder, which picks a bind method by the record's type
 * number. Most bind methods build a message's text once, keep it in messageCache under the message
 * id, and on later binds only restore it; colour and click handling are set again on every bind.
 * The current user's type, official flag and guard and decoration lists are shared between
 * appendUserBadges and the public setters. giftIconMap and targetNames must be supplied before
 * gift, lucky-gift or own private text rows are bound.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.HtmlImageUtils;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.im.CarPark;
import com.cn.melritia.entity.im.Chat2Act;
import com.cn.melritia.entity.im.Chat2BetweenUserGiveGift;
import com.cn.melritia.entity.im.Chat2Guard;
import com.cn.melritia.entity.im.Chat2LuckyGift;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.Chat2UserUpGrade;
import com.cn.melritia.entity.im.Chat2Valentines;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.Chest;
import com.cn.melritia.entity.im.MedalLoveVo;
import com.cn.melritia.entity.im.UserDecorate;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.util.MedalImageGetter;
import com.cn.melritia.util.Reflect2CarportUtils;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.Reflect2LevelPopularityUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.Reflect2SmileHtmlUtils;
import com.cn.melritia.util.ScaledImageGetter;
import com.cn.melritia.util.SpannableUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter over MsgData that is also the shared click listener for rows with no user-specific
 * action; each such tap is forwarded to ChatActionListener.onMessageClick.
 */
public class ChatMessageAdapter extends BaseListAdapter<MsgData>
		implements View.OnClickListener
{
	/**
	 * Receives plain row taps, red packet taps and tip taps, and is also handed to the
	 * SpannableUtil builders for notice links and horn links.
	 */
	private ChatActionListener				actionListener;
	/**
	 * Receives the identity captured by UserClickListener when a speaker's row is tapped.
	 */
	private UserClickCallback				userClickCallback;
	private String							anchorName;																							// 主播名字
	/**
	 * Compared with each guard entry's room id and with the room id carried by egg and treasure
	 * events, to decide whether the event happened in this room.
	 */
	private String							roomId;
	/**
	 * Used as the img src for every guard medal; each MedalImageGetter is also given a drawable
	 * and a key that differ by guard level.
	 */
	private String							badgeUrl;
	private String							redPacketsText;
	/**
	 * The gag, cancel-gag and kick-out texts are String.format patterns that receive the target
	 * name, the operator role and the operator name, in that order.
	 */
	private String							gagText;
	private String							cancelGagText;
	private String							kickOutText;
	/**
	 * Role words placed into those patterns: anchorText when the operator's user type is 1,
	 * managerText for every other type.
	 */
	private String							anchorText;
	private String							managerText;
	/**
	 * The whole text of a type 2 row.
	 */
	private String							welcomeText;
	/**
	 * Maps a private chat target id to the display name used in the "me to X said" prefix;
	 * bindTextHolder calls containsKey on it for the current user's private messages, so it must
	 * be set through setTargetNames before such a row is bound.
	 */
	private HashMap<String, String>			targetNames;

	// 粉色
	private String							pinkColor = "#FE3E62";
	// 深灰色
	private String							darkColor = "#323232";
	/**
	 * Hex colours parsed with Color.parseColor on each bind; grayColor is used by the carport,
	 * guard pay, lucky gift and upgrade rows.
	 */
	private String							grayColor = "#666666";
	/**
	 * The current user's type, 2 until changed by setUserType or by appendUserBadges from one of
	 * the user's own non-private messages; the badge logic treats 1 as anchor and 3 or 5 as
	 * manager.
	 */
	private int								userType  = 2;
	// 是否是官方账号
	private boolean							officialUser	= false;
	// 用户守护消息
	private List<Chat2Guard>				guardList;
	// 用户勋章消息
	private List<UserDecorate>				decorateList;
	// 礼物图标map
	private Map<String, String>				giftIconMap;
	// 聊天信息缓存
	public HashMap<String, CharSequence>	messageCache;

	/**
	 * 构造 函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param anchorName
	 *            主播名字
	 * @param roomId
	 *            房间ID
	 * @param badgeUrl
	 *            徽章路径
	 * @param messageList
	 *            消息集合
	 */
	public ChatMessageAdapter(Context context,
			String anchorName, String roomId, String badgeUrl,
			List<MsgData> messageList,
			ChatActionListener actionListener, UserClickCallback userClickCallback)
	{
		super(context, messageList);
		this.actionListener = actionListener;
		this.userClickCallback = userClickCallback;
		this.anchorName = anchorName;
		this.roomId = roomId;
		this.badgeUrl = badgeUrl;
		// Every fixed text is resolved once here, so binding a row never looks these strings up
		// again.
		redPacketsText = context.getString(R.string.chat_2redPackets);
		gagText = context.getString(R.string.chat_lv_item_gag);
		cancelGagText = context.getString(R.string.chat_lv_item_cancelGag);
		kickOutText = context.getString(R.string.chat_lv_item_kickout);
		anchorText = context.getString(R.string.chat_lv_item_anchor);
		managerText = context.getString(R.string.chat_lv_item_manager);
		welcomeText = context.getString(R.string.chat_lv_item_welcome2Simulate);

		// Starts empty; entries are added per message id on first bind and this class never
		// removes them, so a message keeps its first rendering for the adapter's lifetime, and two
		// records sharing an id show the same text.
		messageCache = new HashMap<String, CharSequence>();
	}

	/**
	 * 尝试生成各仿协议信息
	 */
	private void bindHolder(MessageViewHolder viewHolder, MsgData data) {
		// Dispatches on the record's type. 6, 7 and 22 share one method that tells them apart
		// again, and 10, 15, 27 and 28 all use the system style. A value outside 0 to 30 matches
		// no case and leaves the row as the previous bind left it.
		switch (data.getType()) {
			case 0: // 系统通知
				bindNoticeHolder(viewHolder, data);
				break;
			case 1: // 消息
				bindTextHolder(viewHolder, data);
				break;
			case 2: // 欢迎仿协议
				bindWelcomeHolder(viewHolder, data);
				break;
			case 3: // 穷人爵位进入仿协议
				bindJoinPauperHolder(viewHolder, data);
				break;
			case 4: // 土豪爵位进入仿协议
				bindJoinToffHolder(viewHolder, data);
				break;
			case 5: // 礼物仿协议
				bindGiftHolder(viewHolder, data);
				break;
			case 6: // 禁言仿协议
			case 7: // 踢人仿协议
			case 22: // 解除禁言
				bindGagOrKickOutHolder(viewHolder, data);
				break;
			case 8: // 红包仿协议
				bindRedPacketHolder(viewHolder, data);
				break;
			case 9: // 送车仿协议
				bindGiveCarHolder(viewHolder, data);
				break;
			case 10: // 系统仿协议
				bindSystemHolder(viewHolder, data);
				break;
			case 11: // 停靠仿协议
				bindCarportHolder(viewHolder, data);
				break;
			case 12: // 喇叭仿协议
				bindHornHolder(viewHolder, data);
				break;
			case 13: // 通知仿协议
				bindNoticeHolder(viewHolder, data);
				break;
			case 14: // 宝箱消息
				bindChestHolder(viewHolder, data);
				break;
			case 15: // 系统仿协议
			case 27:
				bindSystemHolder(viewHolder, data);
				break;
			case 16: // 砸金蛋
				bindEggHolder(viewHolder, data);
				break;
			case 17: // 情人节
				bindValentinesHolder(viewHolder, data);
				break;
			case 18: // 成年通告
				bindMtMatureHolder(viewHolder, data);
				break;
			case 19: // 爱情勋章
				bindMedalLoveHolder(viewHolder, data);
				break;
			case 20: // 触发活动提示信息
				bindOperateActHolder(viewHolder, data);
				break;
			case 21: // 可点击的提示
				bindTipHolder(viewHolder, data);
				break;
			case 23: // 守护支付到达
				bindGuardPayHolder(viewHolder, data);
				break;
			case 24:
				bindPlainHolder(viewHolder, data);
				break;
			case 25: // 幸运结果
				bindLuckyGiftHolder(viewHolder, data);
				break;
			case 26: // 用户升级
				bindUpGradeHolder(viewHolder, data);
				break;
			case 28:
				bindSystemHolder(viewHolder, data);
				break;
			case 29: // 中奖宝箱到达
				bindTreasureHolder(viewHolder, data);
				break;
			case 30: // 用户之间赠送礼物
				bindGiveGiftHolder(viewHolder, data);
				break;
		}
	}

	/**
	 * 用户之间赠送礼物
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void bindGiveGiftHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// Here the giver is read from getTo rather than getUser, and that same user decides
			// the grade colour.
			Chat2User user = data.getTo();
			Chat2BetweenUserGiveGift chat2BetweenUserGiveGift = data.getChat2Content().chat2BetweenUserGiveGift;
			viewHolder.contentView.setText("");

			setNickColorByGrade(viewHolder.contentView,
					user.getUserLevel(), user.getUserType());
			// Row taps go to onMessageClick instead of a user callback.
			viewHolder.contentView.setOnClickListener(ChatMessageAdapter.this);

			// Cache check used by most bind methods: on a miss, the spans are appended to the
			// emptied view and the finished text is stored under the message id; on a hit, the
			// stored text replaces the view's text, skipping image loading and span building.
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append(SpannableUtil.applyPinkText(user.getNickname()));
				viewHolder.contentView.append("\t");
				viewHolder.contentView.append("赠送");
				// The gift image URL comes from the message itself, whereas bindGiftHolder looks
				// gift icons up in giftIconMap.
				appendImageUrl(viewHolder, chat2BetweenUserGiveGift.getGiftImage(), 20, false);
				// For example, three of a gift sent to user A ends the row with "x3给A".
				viewHolder.contentView.append("x" + chat2BetweenUserGiveGift.getNum());
				viewHolder.contentView.append("给");
				viewHolder.contentView.append(chat2BetweenUserGiveGift.getUserName());

				messageCache.put(data.getMsgId(), viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("treasureHolder", e.getMessage());
		}
	}

	/**
	 * 设置昵称颜色
	 * 
	 * @param nickView
	 * @param userLevelStr
	 * @param userType
	 *            用户类型，1为主播
	 */
	private void setNickColorByGrade(TextView nickView, String userLevelStr,
			int userType)
	{
		// User type 1 always gets the anchor colour, and the level string is not read.
		if (1 == userType)
		{ // 主播颜色
			nickView.setTextColor(context.getResources()
					.getColor(R.color.chat_item_content_gradeStage_anchor));
		}
		else
		{ // 观众颜色
			try
			{
				int userLevel = 0;
				if ( !StringUtils.isEmpty(userLevelStr))
				{
					// The V and yk prefixes are stripped before parsing, so "V12" gives 12 and
					// "yk0" gives 0; an empty level keeps 0.
					userLevel = Integer.parseInt(userLevelStr.replace("V", "").replace("yk", ""));
				}
				// Level bands: below 1 is stage 1, 1 to 10 stage 2, 11 to 16 stage 3, 17 to 24
				// stage 4, 25 and above stage 5; for example "V17" parses to 17 and takes stage 4.
				if (userLevel < 1)
				{
					nickView.setTextColor(context.getResources()
							.getColor(R.color.chat_item_content_gradeStage1));
				}
				else if (userLevel < 11)
				{
					nickView.setTextColor(context.getResources()
							.getColor(R.color.chat_item_content_gradeStage2));
				}
				else if (userLevel < 17)
				{
					nickView.setTextColor(context.getResources()
							.getColor(R.color.chat_item_content_gradeStage3));
				}
				else if (userLevel < 25)
				{
					nickView.setTextColor(context.getResources()
							.getColor(R.color.chat_item_content_gradeStage4));
				}
				else
				{
					nickView.setTextColor(context.getResources()
							.getColor(R.color.chat_item_content_gradeStage5));
				}
			}
			catch (Exception e)
			{
				// A level that still does not parse after removing "V" or "yk" leaves the text colour as
				// it was from the previous bind.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends a drawable by putting its resource id into the src of an img tag and letting
	 * ScaledImageGetter resolve it at the given height. Every caller in this class passes true for
	 * resFlag here, while every appendImageUrl caller passes false for network images.
	 */
	private void appendImageRes(MessageViewHolder viewHolder, int source,
			int imageHeight, boolean resFlag)
	{
		viewHolder.contentView
				.append(HtmlImageUtils.fromHtml("<img src=\""
						+ source + "\">", new ScaledImageGetter(
						ChatMessageAdapter.this.context,
						 viewHolder.contentView,
						imageHeight, resFlag), null));
	}

	/**
	 * 添加用户所有徽章数据
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void appendUserBadges(MessageViewHolder viewHolder, MsgData data,
			boolean ifJoinRoom)
	{
		// Appends the speaker's icons in a fixed order: good-number icon, official, anchor or
		// manager, level icons, this room's guard medals, fan medal, then decorations. Any
		// exception stops the sequence, is logged, and leaves the icons already appended in place.
		try
		{
			Chat2User user = data.getUser();
			// A record without a user gets no icons at all.
			if (user != null)
			{
				// 是否是自己
				boolean ifItSelf = user.getUserId().equals(MelritiaApplication
						.getUserBaseInfo().getUserId());
				// 如果是自己的数据，更新tag
				if (ifItSelf && data.getMsgType() != 1)
				{
					// 根据接收的消息信息来更新用户类型
					userType = user.getUserType();
					// 是否是官方账号
					officialUser = user.isIfOfficialUser();
					// 用户守护信息
					guardList = user.getGuardList();
					// 用户勋章信息
					decorateList = user.getUserDecorateList();
				}

				/************************* 1.不同色玩家标识 *************************************/
				// 靓号图标
				if ( !StringUtils.isEmpty(user.getGoodCodeIconUrl()))
				{
					appendImageUrl(viewHolder, user.getGoodCodeIconUrl(), 20, false);
				}

				// 官方徽章
				if (user.isIfOfficialUser() || (officialUser && ifItSelf))
				{
					// Shown for an official speaker, or for the current user when the stored
					// officialUser flag is set even if this record lacks it.
					appendImageRes(viewHolder, R.drawable.ic_official, 20, true);
				}

				// For other speakers only the record's type counts; for the current user the
				// stored userType can also grant the anchor or manager icon. Because of the else
				// chain, a speaker gets at most one of the two.
				String userTypeStr = String.valueOf(user.getUserType());
				// 主播账号
				if (userTypeStr.equals("1") || (userType == 1 && ifItSelf))
				{
					appendImageRes(viewHolder, R.drawable.ic_usertype_anchorinfo, 20, true);
				}
				// 超管账号
				else if (userTypeStr.equals("3") || (userTypeStr.equals("5")))
				{
					appendImageRes(viewHolder, R.drawable.ic_usertype_manage, 20, true);
				}
				else if (ifItSelf && (userType == 3 || userType == 5))
				{
					appendImageRes(viewHolder, R.drawable.ic_usertype_manage, 20, true);
				}

				/************************* 2.等级相关 *************************************/
				// 模拟用户
				if (user.getUserId().contains("pesudo"))
				{
					// Ids containing "pesudo" are simulated users; they get only the yk0
					// user-level icon and none of the other level icons.
					appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get("yk0"),
							20, true);
				}
				else
				{
					// 用户等级
					String userLevelVal = user.getUserLevel();
					// 主播等级
					String anchorLevelVal = user.getAnchorLevel();
					// 人气等级
					String popularityVal = user.getRenqLevel();
					// Identity 1 makes a non-anchor speaker use the anchor layout, which shows
					// user level plus anchor level instead of user level plus popularity.
					int isShowAnchorLevel = user.getIdentity();
					// 主播显示用户等级和主播等级，否则显示用户等级和人气等级
					if ("1".equals(userTypeStr) || isShowAnchorLevel == 1)
					{
						// 用户等级图标
						if ( !"V0".equals(userLevelVal)
								&& !"yk0".equals(userLevelVal))
						{
							appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(userLevelVal),
									20, true);
						}
						// 主播等级图标
						if (user.isShowAnchorLevelIcon())
						{
							// The anchor level icon appears only when the record's own flag asks
							// for it.
							appendImageRes(viewHolder,
									Reflect2LevelAnchorUtils.levelMap.get(anchorLevelVal),
									20, true);
						}
					}
					else
					{
						// 入场消息不显示V0和yk0等级
						if (ifJoinRoom)
						{
							if ( !"V0".equals(userLevelVal)
									&& !"yk0".equals(userLevelVal))
							{
								// Join messages hide the V0 and yk0 icons; every other message
								// shows the user level icon for any level, V0 included.
								appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(userLevelVal),
										20, true);
							}
						}
						else
						{
							appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(userLevelVal),
									20, true);
						}
						// 人气等级
						if ( !StringUtils.isEmpty(popularityVal)
								&& !"R0".equals(popularityVal))
						{
							// The popularity icon is skipped when the level is empty or "R0".
							appendImageRes(viewHolder,
									Reflect2LevelPopularityUtils.levelMap.get(popularityVal),
									20, true);
						}
					}
				}

				// 处理勋章信息
				List<Chat2Guard> guardList = null;
				// These locals shadow the fields of the same names; the this-qualified reads below
				// use the lists stored from the current user's earlier public messages or from the
				// setters.
				List<UserDecorate> decorateList = null;
				// 自己发出的私聊消息使用本地保存的信息
				if (ifItSelf && data.getMsgType() == 1)
				{
					// For the current user's private messages the record's lists are not read and
					// the stored ones are used; if nothing has been stored yet, both stay null and
					// no medals are drawn.
					guardList = this.guardList;
					decorateList = this.decorateList;
				}
				else
				{
					guardList = user.getGuardList();
					decorateList = user.getUserDecorateList();
				}

				/************************* 3.勋章相关 *************************************/
				// 守护图标
				if (guardList != null)
				{
					// One medal per guard entry for this room, so two entries with this room id
					// draw two medals, and entries for other rooms are skipped. Level 2 uses the
					// second medal drawable and key, every other level the first, all at height
					// 40.
					for (int i = 0; i < guardList.size(); i++)
					{
						if (roomId.equals(guardList.get(i).getRoomId()))
						{
							if (2 == guardList.get(i).getLevel())
							{
								viewHolder.contentView
										.append(HtmlImageUtils.fromHtml("<img src=\""
												+ badgeUrl + "\">",
												new MedalImageGetter(
														ChatMessageAdapter.this.context,
														 viewHolder.contentView,
														40,
														R.drawable.ic_guard_medal_2,
														"medal2"), null));

							}
							else
							{
								viewHolder.contentView
										.append(HtmlImageUtils.fromHtml("<img src=\""
												+ badgeUrl + "\">",
												new MedalImageGetter(
														ChatMessageAdapter.this.context,
														 viewHolder.contentView,
														40,
														R.drawable.ic_guard_medal_1,
														"medal1"), null));
							}
						}
					}
				}

				// 粉丝勋章
				if ( !StringUtils.isEmpty(user.getFansLevelIcon()))
				{
					appendImageUrl(viewHolder, user.getFansLevelIcon(), 20, false);
				}

				// 用户其他的勋章展示
				if (decorateList != null)
				{
					for (int i = 0; i < decorateList.size(); i++)
					{
						// Decoration images are appended in list order at height 20.
						appendImageUrl(viewHolder, decorateList.get(i).imgUrl, 20, false);
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("initBaseHolder", e.getMessage());
		}
	}

	/**
	 * 追加网络图片
	 */
	private void appendImageUrl(MessageViewHolder viewHolder, String imageUrl,
			int imageHeight, boolean resFlag)
	{
		// Same img-tag wrapping as appendImageRes, but the URL itself becomes the src, so
		// ScaledImageGetter loads it as a network image.
		viewHolder.contentView
				.append(HtmlImageUtils.fromHtml("<img src=\"" + imageUrl
						+ "\">", new ScaledImageGetter(
						ChatMessageAdapter.this.context,
						 viewHolder.contentView,
						imageHeight, resFlag), null));
	}

	private void appendSmileText(MessageViewHolder viewHolder,
			String content, int imageHeight, boolean resFlag)
	{
		// Parses the content as HTML so that the img tags produced by Reflect2SmileHtmlUtils
		// become images at the given height, then appends the result after whatever the row
		// already holds.
		Spanned span = HtmlImageUtils.fromHtml(content, new ScaledImageGetter(
				ChatMessageAdapter.this.context, viewHolder.contentView,
				imageHeight, resFlag), null);
		viewHolder.contentView.append(span);
	}

	/**
	 * 欢迎
	 */
	private void bindWelcomeHolder(MessageViewHolder viewHolder, MsgData data)
	{
		// Static welcome text: nothing is built, so nothing is cached.
		viewHolder.contentView.setOnClickListener(this);
		viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
		viewHolder.contentView.setText(welcomeText);
	}

	/**
	 * 穷人爵位进入房间消息
	 */
	private void bindJoinPauperHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			// Tapping the row opens the speaker through UserClickListener, which copies id,
			// nickname, type and level at this bind.
			Chat2User user = data.getUser();
			viewHolder.contentView.setText("");
			// 暗灰色
			viewHolder.contentView.setTextColor(Color.parseColor(darkColor));
			// 设置用户点击事件
			viewHolder.contentView.setOnClickListener(new UserClickListener(
					user.getUserId(), user.getNickname(), user.getUserType(),
					user.getUserLevel()));

			// Icons come first with the join flag set, so V0 and yk0 level icons are hidden, then
			// the nickname, then the grey join text.
			if (null == messageCache.get(data.getMsgId()))
			{

				// 用户标识，true表示入场消息
				appendUserBadges(viewHolder, data, true);

				viewHolder.contentView.append(user.getNickname());
				viewHolder.contentView
						.append(SpannableUtil
								.applyGrayText(context
										.getString(R.string.chat_lv_item_joinRoom_pauper)));

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("joinHolder2Pauper", e.getMessage());
		}
	}

	/**
	 * 土豪爵位进入房间消息
	 */
	private void bindJoinToffHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			Chat2User user = data.getUser();
			viewHolder.contentView.setText("");

			// 设置颜色
			setNickColorByGrade(viewHolder.contentView, user.getUserLevel(),
					user.getUserType());
			// 设置用户点击事件
			viewHolder.contentView.setOnClickListener(new UserClickListener(
					user.getUserId(), user.getNickname(), user.getUserType(),
					user.getUserLevel()));

			if (null == messageCache.get(data.getMsgId()))
			{
				// Toff joins start with a dark grey "欢迎" before the icons, and pass false so every
				// user level icon is shown.
				viewHolder.contentView.append(SpannableUtil
						.applyDarkGrayText("欢迎"));

				// 用户标识，false表示非入场消息
				appendUserBadges(viewHolder, data, false);

				viewHolder.contentView.append(user.getNickname());
				viewHolder.contentView
						.append(SpannableUtil
								.applyDarkGrayText(context.getResources()
										.getString(
												R.string.chat_lv_item_joinRoom_toff)));
				// The car image is looked up by the key "[[" + carId + "]]"; for example, carId 7
				// gives "[[7]]".
				appendImageRes(viewHolder, Reflect2CarportUtils.carMap.get("[["
						+ user.getCarId() + "]]"), 25, true);

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("joinHolder2Toff", e.getMessage());
		}
	}

	/**
	 * 文本消息
	 */
	private void bindTextHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			Chat2User user = data.getUser();
			viewHolder.contentView.setText("");
			// 根据消息来设置字体颜色
			if ( !StringUtils.isEmpty(data.getFontColor()))
			{
				// A font colour carried by the message overrides the grade colour for the whole
				// view, while the nickname prefix still gets its own pink span.
				viewHolder.contentView.setTextColor(Color.parseColor(data
						.getFontColor()));
			}
			else
			{
				setNickColorByGrade(viewHolder.contentView,
						user.getUserLevel(), user.getUserType());
			}
			// 设置用户点击事件
			viewHolder.contentView.setOnClickListener(new UserClickListener(
					user.getUserId(), user.getNickname(), user.getUserType(),
					user.getUserLevel()));

			if (null == messageCache.get(data.getMsgId()))
			{
				// 用户标识 isJoinRoom = false
				appendUserBadges(viewHolder, data, false);
				String nick = "";
				// Prefix rules: an own private message reads "我对\tname\t说：" when the target id is
				// in targetNames and "我\t说：" otherwise; an own public message shows "我\t说：" unless
				// the id contains "pesudo", which shows the nickname; others' private messages
				// read "nick\t对我说：" and public ones "nick\t说:".
				if (user.getUserId().equals(MelritiaApplication.getUserBaseInfo()
						.getUserId()))
				{
					if (data.getMsgType() == 1)
					{
						if (targetNames.containsKey(data.getTargetId()))
						{
							nick = "我对\t" + targetNames.get(data.getTargetId())
									+ "\t说：";
						}
						else
						{
							nick = "我\t说：";
						}
					}
					else if (user.getUserId().contains("pesudo"))
					{
						nick = user.getNickname() + "\t说：";
					}
					else
					{
						nick = "我\t说：";
					}
				}
				else
				{
					if (data.getMsgType() == 1)
					{
						nick = user.getNickname() + "\t对我说：";
					}
					else
					{
						nick = user.getNickname() + "\t说:";
					}
				}
				SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
						nick);
				// The pink span covers exactly the prefix, and EXCLUSIVE_EXCLUSIVE keeps it from
				// spreading to text appended after it.
				stringBuilder.setSpan(SpannableUtil.getPinkSpan(), 0, nick.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.contentView.append(stringBuilder);
				// The content goes through the smiley converter before HTML parsing, so emoticon
				// codes become images of height 20.
				appendSmileText(viewHolder,
						Reflect2SmileHtmlUtils.getSmiledText(data.getContent()),
						20, true);

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("textHolder", e.getMessage());
		}
	}

	/**
	 * 礼物消息
	 */
	private void bindGiftHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			Chat2User user = data.getUser();
			Gift gift = data.getChat2Content().getGift();
			viewHolder.contentView.setText("");
			// 设置颜色
			setNickColorByGrade(viewHolder.contentView, user.getUserLevel(),
					user.getUserType());
			// 设置用户点击事件
			viewHolder.contentView.setOnClickListener(new UserClickListener(
					user.getUserId(), user.getNickname(), user.getUserType(),
					user.getUserLevel()));

			if (null == messageCache.get(data.getMsgId()))
			{
				// 用户标识
				appendUserBadges(viewHolder, data, false);

				// The current user is shown as "我" instead of the nickname.
				if (user.getUserId().equals(MelritiaApplication.getUserBaseInfo()
						.getUserId()))
				{
					viewHolder.contentView.append(SpannableUtil
							.applyPinkText("我\t"));
				}
				else
				{
					viewHolder.contentView.append(SpannableUtil
							.applyPinkText(user.getNickname() + "\t"));
				}
				viewHolder.contentView
						.append(context.getString(R.string.text_send_msg));

				// A missing or empty icon URL for this gift id falls back to the bundled free-gift
				// drawable; giftIconMap itself must have been set, or the lookup throws and the
				// catch logs it with the row partly built.
				if (StringUtils.isEmpty(giftIconMap.get(gift.getGiftId())))
				{
					appendImageRes(viewHolder, R.drawable.free_gift_small, 25, true);
				}
				else
				{
					appendImageUrl(viewHolder, giftIconMap.get(gift.getGiftId()),
							25, false);
				}

				// The count follows as "X" and the number, for example "X10".
				viewHolder.contentView.append("X");
				viewHolder.contentView.append(String.valueOf(gift.getNum()));

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("giftHolder", e.getMessage());
		}
	}

	/**
	 * 红包消息，包含点击事件访问红包信息
	 */
	private void bindRedPacketHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			Chat2User user = data.getUser();
			viewHolder.contentView.setText("");
			// 设置颜色
			setNickColorByGrade(viewHolder.contentView, user.getUserLevel(),
					user.getUserType());
			// 点击打开红包
			viewHolder.contentView
					.setOnClickListener(new android.view.View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The listener captures this record, so the tap reports the message
							// this row was last bound to.
							actionListener.onRedPacketClick(data);
						}
					});

			if (null == messageCache.get(data.getMsgId()))
			{
				// 用户标识
				appendUserBadges(viewHolder, data, false);

				String nick = "";
				if (user.getUserId().equals(MelritiaApplication.getUserBaseInfo()
						.getUserId()))
				{
					nick = "我\t说：";
				}
				else
				{
					nick = user.getNickname() + "\t说:";
					// For other senders, a special-effect packet replaces the whole prefix with
					// the new-year name from resources.
					if (data.getChat2Content().isShowSpecialEffect())
					{
						nick = context.getString(R.string.newYear_redPackets_name);
					}
				}
				// The prefix and the fixed red packet text go in as the two parts of one styled
				// text; the packet image follows on its own line at height 40.
				viewHolder.contentView.append(SpannableUtil.buildTwoPartText(nick,
						redPacketsText));
				viewHolder.contentView.append("\n");

				appendImageRes(viewHolder, R.drawable.im_red_packets, 40, true);

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("redPacketsHolder", e.getMessage());
		}
	}

	/**
	 * 禁言、解除禁言或踢人消息
	 */
	private void bindGagOrKickOutHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);

			// getTo is the affected user and getUser the operator; operatorType is anchorText for
			// operator type 1 and managerText for everyone else.
			String name = data.getTo().getNickname();
			String operatorName = data.getUser().getNickname();
			String operatorType = "";
			// 判断操作人是主播还是房管
			if (data.getUser().getUserType() == 1)
			{
				operatorType = anchorText;
			}
			else
			{
				operatorType = managerText;
			}

			// Type 6 uses the gag pattern, 22 the cancel pattern, and any other type reaching here
			// (7) the kick-out pattern. These rows are formatted again on every bind and never
			// cached.
			if (data.getType() == 6)
			{
				viewHolder.contentView.setText(String.format(gagText, name,
						operatorType, operatorName));
			}
			else if (data.getType() == 22)
			{
				viewHolder.contentView.setText(String.format(cancelGagText, name,
						operatorType, operatorName));
			}
			else
			{
				viewHolder.contentView.setText(String.format(kickOutText, name,
						operatorType, operatorName));
			}
		}
		catch (Exception e)
		{
			Logger.log("gagOrKickOutHolder", e.getMessage());
		}
	}

	/**
	 * 送车消息
	 */
	private void bindGiveCarHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// 清空即可
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				// getTo receives the car and getUser gives it; the text reads giver, "送给",
				// receiver, then the car image.
				String name1 = data.getTo().getNickname();
				String name2 = data.getUser().getNickname();
				int carId = 0;
				try
				{
					// If reading the car id fails, the failure is only printed and carId stays 0,
					// so the lookup key becomes "[[0]]".
					carId = data.getChat2Content().getGiveCarId();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				viewHolder.contentView.append(name2);
				viewHolder.contentView.append("送给");
				viewHolder.contentView.append(name1);
				appendImageRes(viewHolder, Reflect2CarportUtils.carMap.get("[["
						+ carId + "]]"), 25, true);

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("giveCarHolder", e.getMessage());
		}
	}

	/**
	 * 宝箱消息
	 */
	private void bindChestHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			Chest chest = data.getChat2Content().getChest();
			viewHolder.contentView.setText("");

			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				// 升级获得系统赠送
				if (chest.giftType == 5 || chest.giftType == 8
						|| chest.giftType == 9 || chest.giftType == 10)
				{
					// Gift types 5, 8, 9 and 10 are upgrade rewards: nickname, the new user level
					// icon, the box image and the count. Every other type describes opening a box:
					// box image, prize image and count.
					viewHolder.contentView.append("恭喜");
					viewHolder.contentView.append(chest.nickname);
					viewHolder.contentView.append("升级到");
					appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(chest.userLevel), 20, true);
					viewHolder.contentView.append("级，获得系统赠送的");
					appendImageUrl(viewHolder, chest.boxImageUrl, 30, false);
					viewHolder.contentView.append(String.valueOf(chest.giftNum));
					viewHolder.contentView.append("个");
				}
				else
				{
					viewHolder.contentView.append("恭喜");
					viewHolder.contentView.append(chest.nickname);
					viewHolder.contentView.append("开启了");
					appendImageUrl(viewHolder, chest.boxImageUrl, 30, false);
					viewHolder.contentView.append("，获得");
					appendImageUrl(viewHolder, chest.prizeImageUrl, 30, false);
					viewHolder.contentView.append(String.valueOf(chest.giftNum));
					viewHolder.contentView.append("个");
				}

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("chestHolder", e.getMessage());
		}
	}

	/**
	 * 系统消息
	 */
	private void bindSystemHolder(MessageViewHolder viewHolder, MsgData data)
	{
		// 设置颜色
		viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
		// Plain content in pink with no try block, used for types 10, 15, 27 and 28, and not
		// cached.
		viewHolder.contentView.setText(data.getContent());
		// 点击消息回调
		viewHolder.contentView.setOnClickListener(this);
	}

	/**
	 * 通知消息
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void bindNoticeHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// The row listener is removed, so tapping outside the link does nothing; the
			// LinkMovementMethod set in getView lets the link span receive taps.
			viewHolder.contentView.setOnClickListener(null);
			// Type 0 shows the content as it is; the other caller, type 13, gets a "围观" link that
			// SpannableUtil.appendClickableLink builds from urlNoticeStr and actionListener.
			if (data.getType() == 0)
			{
				viewHolder.contentView.setText(data.getContent());
			}
			else
			{
				viewHolder.contentView.setText(SpannableUtil
						.appendClickableLink(data.getContent(), "\t围观\t",
								data.getChat2Content().urlNoticeStr,
								actionListener));
			}
		}
		catch (Exception e)
		{
			Logger.log("noticeHolder", e.getMessage());
		}

	}

	/**
	 * 停车位消息
	 */
	private void bindCarportHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// 清空即可
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(grayColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				// Car park type 1 announces the parker (getUser) parking in anchorName's room; any
				// other type credits getTo with parkTime minutes and golds, so 30 and 500 give
				// "已经停靠了30分钟，获得收益：500金币".
				CarPark carPark = data.getChat2Content().getCarPark();
				// 抢占了车位
				if (1 == carPark.type)
				{
					viewHolder.contentView.append(SpannableUtil.applyLevelColor(
							data.getUser().getNickname(), data.getUser()
									.getUserLevel(), data.getUser().getUserType()));
					viewHolder.contentView.append("土豪已经把他心爱的座驾");
					appendImageRes(viewHolder, Reflect2CarportUtils.carMap.get("[["
							+ carPark.getCarId() + "]]"), 25, true);
					viewHolder.contentView.append(String.format("停靠在%1$s的房间里",
							anchorName));
				}
				else
				{
					viewHolder.contentView.append(SpannableUtil.applyLevelColor(
							data.getTo().getNickname(),
							data.getTo().getUserLevel(),
							data.getTo().getUserType()));
					viewHolder.contentView.append("土豪的座驾");
					appendImageRes(viewHolder, Reflect2CarportUtils.carMap.get("[["
							+ carPark.getCarId() + "]]"), 25, true);
					viewHolder.contentView.append(String
							.format("已经停靠了%1$s分钟，获得收益：%2$s金币",
									carPark.parkTime,
									carPark.golds));
				}

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("carportHolder", e.getMessage());
		}
	}

	/**
	 * 喇叭消息
	 */
	private void bindHornHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// 清空即可
			viewHolder.contentView.setText("");
			// 设置颜色
			setNickColorByGrade(viewHolder.contentView, data.getUser()
					.getUserLevel(), data.getUser().getUserType());
			// 不响应整条消息的点击

			viewHolder.contentView.setOnClickListener(null);
			if (null == messageCache.get(data.getMsgId()))
			{
				// A null hornInfo takes the ordinary branch, which then shows only the icons, the
				// sender name, "在" and "房间说：".
				ChatHorn hornInfo = data.getChat2Content().getChatHorn();
				// isAutomatic "y" marks an automatic horn: sender name, the fixed phrase, the
				// target nickname and a "速来围观>>" link, with no user icons.
				if (hornInfo != null && "y".equals(hornInfo.isAutomatic))
				{
					viewHolder.contentView.append(SpannableUtil.applyLevelColor(
							data.getUser().getNickname(), "", 1));
					viewHolder.contentView.append("化身天神降临");
					viewHolder.contentView.append(hornInfo.nickname);
					viewHolder.contentView.append("直播间\t");

					viewHolder.contentView.append(SpannableUtil
							.makeHornClickableText("速来围观>>", hornInfo, actionListener));
				}
				else
				{
					// 用户标识
					appendUserBadges(viewHolder, data, false);

					// The sender name and the room name are both coloured by applyLevelColor with
					// an empty level and type 1.
					viewHolder.contentView.append(SpannableUtil.applyLevelColor(
							data.getUser().getNickname(), "", 1));
					viewHolder.contentView.append("在");

					// 直播间相关信息
					if (hornInfo != null)
					{
						appendImageRes(viewHolder, R.drawable.ic_usertype_anchorinfo, 20, true);
						// 主播等级图标
						if (hornInfo.isShowAnchorLevelIcon)
						{
							appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(hornInfo.anchorLevel),
									20, true);
						}
						if ( !"V0".equals(hornInfo.userLevel)
								&& !"yk0".equals(hornInfo.userLevel))
						{
							appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(hornInfo.userLevel),
									20, true);
						}
						viewHolder.contentView.append(SpannableUtil
								.applyLevelColor(hornInfo.nickname, "", 1));
					}

					viewHolder.contentView.append("房间说：");

					if (hornInfo != null)
					{
						appendSmileText(viewHolder,
								Reflect2SmileHtmlUtils.getSmiledText(hornInfo.msg),
								20, true);
					}

					// The "立即围观>>" link appears only when the horn names a room; the empty append
					// in the else branch adds nothing.
					if (hornInfo != null && !StringUtils.isEmpty(hornInfo.roomId))
					{
						viewHolder.contentView.append(SpannableUtil
								.makeHornClickableText("立即围观>>", hornInfo, actionListener));
					}
					else
					{
						viewHolder.contentView.append("");
					}
				}

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("hornHolder", e.getMessage());
		}
	}

	/**
	 * 砸蛋消息
	 */
	private void bindEggHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			Chat2User user = data.getUser();
			Chat2Act chat2Act = data.getChat2Content().chat2Act;
			viewHolder.contentView.setText("");
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			// gameType 5 is the gold egg shown in pink; any other value is the silver egg in blue,
			// and the same test picks the verb below.
			if (5 == chat2Act.gameType)
			{
				viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			}
			else
			{
				viewHolder.contentView.setTextColor(Color.parseColor("#3783FF"));
			}
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append("恭喜");
				// 用户标识
				appendUserBadges(viewHolder, data, false);

				viewHolder.contentView.append(user.getNickname());

				// Events from another room add that room's anchor icon, level icons, decorations
				// and name; events in this room go straight to the prize.
				if ( !roomId.equals(chat2Act.roomId))
				{
					viewHolder.contentView.append("在");
					appendImageRes(viewHolder, R.drawable.ic_usertype_anchorinfo, 20, true);
					// 主播等级图标
					if (chat2Act.isShowAnchorLevelIcon)
					{
						appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(chat2Act.anchorLevel),
								20, true);
					}
					if ( !"V0".equals(chat2Act.userLevel)
							&& !"yk0".equals(chat2Act.userLevel))
					{
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(chat2Act.userLevel),
								20, true);
					}
					if (chat2Act.userDecorateList != null)
					{
						for (UserDecorate userDecorate : chat2Act.userDecorateList)
						{
							appendImageUrl(viewHolder, userDecorate.imgUrl, 20, false);
						}
					}

					viewHolder.contentView.append(chat2Act.userName);
					viewHolder.contentView.append("房间");
				}

				if (5 == chat2Act.gameType)
				{
					viewHolder.contentView.append("砸金蛋砸出了");
				}
				else
				{
					viewHolder.contentView.append("砸银蛋砸出了");
				}

				// Gift types 0 to 3 show the prize image and count; any other type shows the
				// event's own msg text.
				switch (chat2Act.giftType)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						appendImageUrl(viewHolder, chat2Act.prizeImageUrl, 20, false);
						viewHolder.contentView.append("X");
						viewHolder.contentView.append(String.valueOf(chat2Act.giftNum));
						break;
					default:
						viewHolder.contentView.append(chat2Act.msg);
						break;
				}

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("eggHolder", e.getMessage());
		}
	}

	/**
	 * 情人节消息
	 */
	private void bindValentinesHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{

			Chat2Valentines chat2Valentines = data.getChat2Content().chat2Valentines;
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append("恭喜");

				// The user part appears only when user_userLevel is set, and its anchor icon is
				// skipped for "S0".
				if ( !StringUtils.isEmpty(chat2Valentines.user_userLevel))
				{
					appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(chat2Valentines.user_userLevel),
							20, true);
					if ( !"S0".equals(chat2Valentines.user_anchorLevel))
					{
						appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(chat2Valentines.user_anchorLevel),
								20, true);
					}

					viewHolder.contentView.append(chat2Valentines.user_nickname);

				}

				// "在" joins the two parts only when both are present; "房间" is likewise added only
				// in that case.
				if ( !StringUtils.isEmpty(chat2Valentines.user_userLevel)
						&& !StringUtils.isEmpty(chat2Valentines.anchor_userLevel))
				{
					viewHolder.contentView.append("在");
				}

				if ( !StringUtils.isEmpty(chat2Valentines.anchor_userLevel))
				{
					// The anchor's level is turned into the anchor map's key form; for example
					// "v12" becomes "V12" and then "S12".
					appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(chat2Valentines.anchor_anchorLevel.toUpperCase()
							.replace("V", "S")),
							20, true);
					if ( !"V0".equals(chat2Valentines.anchor_userLevel)
							&& !"yk0".equals(chat2Valentines.anchor_userLevel))
					{
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(chat2Valentines.anchor_userLevel),
								20, true);
					}

					viewHolder.contentView.append(chat2Valentines.anchor_nickname);

					if ( !StringUtils.isEmpty(chat2Valentines.user_userLevel))
					{
						viewHolder.contentView.append("房间");
					}
				}

				viewHolder.contentView.append(chat2Valentines.msg);

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("valentinesHolder", e.getMessage());
		}

	}

	/**
	 * 成年通告消息
	 */
	private void bindMtMatureHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// The user comes from chat2Content rather than from the record's own user; the row
			// shows the anchor icon, levels, decorations, nickname and the suffix message.
			Chat2User user = data.getChat2Content().getUserInfo();;
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append("恭喜");
				appendImageRes(viewHolder, R.drawable.ic_usertype_anchorinfo, 20, true);
				if (user.isShowAnchorLevelIcon())
				{
					appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(user.getAnchorLevel()),
							20, true);
				}
				if ( !"V0".equals(user.getUserLevel())
						&& !"yk0".equals(user.getUserLevel()))
				{
					appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(user.getUserLevel()),
							20, true);
				}

				if (user.getUserDecorateList() != null)
				{
					for (UserDecorate userDecorate : user.getUserDecorateList())
					{
						appendImageUrl(viewHolder, userDecorate.imgUrl, 20, false);
					}
				}

				viewHolder.contentView.append(user.getNickname());
				viewHolder.contentView.append(data.getChat2Content().mtMatureSuffixMsg);

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("mtMatureHolder", e.getMessage());
		}
	}

	/**
	 * 爱情勋章消息
	 */
	private void bindMedalLoveHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			Chat2User user = data.getChat2Content().getUserInfo();
			MedalLoveVo mdleLove = data.getChat2Content().medalLoveVo;
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append("恭喜");

				// Medal type 1 draws the user style (manager icon, user level, popularity); any
				// other type draws the anchor style (anchor icon, anchor level, and user level
				// unless V0 or yk0).
				if (mdleLove.type == 1)
				{
					String userTypeStr = String.valueOf(user.getUserType());
					// 超管账号
					if (userTypeStr.equals("3") || (userTypeStr.equals("5")))
					{
						appendImageRes(viewHolder, R.drawable.ic_usertype_manage, 20, true);
					}
					appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(user.getUserLevel()), 20, true);
					// 人气等级
					if ( !StringUtils.isEmpty(user.getRenqLevel())
							&& !"R0".equals(user.getRenqLevel()))
					{
						appendImageRes(viewHolder, Reflect2LevelPopularityUtils.levelMap.get(user.getRenqLevel()),
								20, true);
					}
				}
				else
				{

					appendImageRes(viewHolder, R.drawable.ic_usertype_anchorinfo, 20, true);

					if (user.isShowAnchorLevelIcon())
					{
						appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(user.getAnchorLevel()),
								20, true);
					}
					if ( !"V0".equals(user.getUserLevel())
							&& !"yk0".equals(user.getUserLevel()))
					{
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(user.getUserLevel()),
								20, true);
					}
				}

				if (user.getUserDecorateList() != null)
				{
					for (UserDecorate userDecorate : user.getUserDecorateList())
					{
						appendImageUrl(viewHolder, userDecorate.imgUrl, 20, false);
					}
				}

				viewHolder.contentView.append(user.getNickname());
				viewHolder.contentView.append("获得");
				appendImageUrl(viewHolder, mdleLove.imgUrl, 20, false);
				// validDate is appended as text right after the medal image and before "一枚".
				viewHolder.contentView.append(mdleLove.validDate);
				viewHolder.contentView.append("一枚");

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.logValues(new Object[]{"恋爱勋章", e.getMessage()});
		}

	}

	/**
	 * 触发活动提示信息消息
	 */
	private void bindOperateActHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			Chat2User user = data.getChat2Content().getUserInfo();
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append("恭喜");
				String userTypeStr = String.valueOf(user.getUserType());
				// 超管账号
				if (userTypeStr.equals("3") || (userTypeStr.equals("5")))
				{
					appendImageRes(viewHolder, R.drawable.ic_usertype_manage, 20, true);
				}
				appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(user.getUserLevel()), 20, true);
				// 人气等级
				if ( !StringUtils.isEmpty(user.getRenqLevel())
						&& !"R0".equals(user.getRenqLevel()))
				{
					appendImageRes(viewHolder, Reflect2LevelPopularityUtils.levelMap.get(user.getRenqLevel()),
							20, true);
				}

				if (user.getUserDecorateList() != null)
				{
					for (UserDecorate userDecorate : user.getUserDecorateList())
					{
						appendImageUrl(viewHolder, userDecorate.imgUrl, 20, false);
					}
				}

				viewHolder.contentView.append(user.getNickname());
				viewHolder.contentView.append("获得");
				// Items are joined with "、" and the last one ends with "。"; two items give image1
				// 3个、image2 5个。 An empty list leaves the text ending at "获得".
				int size = data.getChat2Content().operateActInfos.size();
				for (int i = 0; i < size; i++)
				{
					appendImageUrl(viewHolder, data.getChat2Content().operateActInfos.get(i).imgUrl,
							20, false);
					viewHolder.contentView
							.append(data.getChat2Content().operateActInfos.get(i).number
									+ "个");
					if (i == size - 1)
					{
						viewHolder.contentView.append("。");
					}
					else
					{
						viewHolder.contentView.append("、");
					}
				}
				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Not cached; a tap anywhere on the row calls onTipClick.
	 */
	private void bindTipHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			viewHolder.contentView.setText(data.getContent());

			viewHolder.contentView
					.setOnClickListener(new android.view.View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{

							actionListener.onTipClick();
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Type 24: the content in pink, with row taps going to onMessageClick.
	 */
	private void bindPlainHolder(MessageViewHolder viewHolder, MsgData data)
	{
		try
		{
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(pinkColor));
			viewHolder.contentView.setText(data.getContent());
			viewHolder.contentView.setOnClickListener(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 收到一条守护支付消息
	 */
	private void bindGuardPayHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			// 清空即可
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(grayColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				// 用户标识
				appendUserBadges(viewHolder, data, false);
				// The nickname is read straight from the user's field and followed by the content
				// as the rest of the sentence.
				viewHolder.contentView.append(data.getUser().nickname);
				viewHolder.contentView.append(data.getContent());

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("guardPayHolder", e.getMessage());
		}
	}

	/**
	 * 幸运礼物抽取结果
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void bindLuckyGiftHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			Chat2LuckyGift luckyGift = data.getChat2Content().getChat2LuckyGift();

			// 清空即可
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(grayColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				// 最终大奖
				if (1 == luckyGift.getPrizeValType())
				{
					// prizeValType 1 marks the final prize and wins over the multiple; otherwise a
					// multiple of 50 or more picks the boasting text that names the anchor. For
					// example, 50 qualifies and 49 falls to the ordinary text.
					viewHolder.contentView.append("天之骄子");
					viewHolder.contentView.append(luckyGift.getUserName());
					viewHolder.contentView.append("获得最终大奖，高达");
					viewHolder.contentView.append(luckyGift.getPrizeGold()
							+ "金币，普天同庆！");
				}
				else if (50 <= luckyGift.getPrizeMultiple())
				{
					viewHolder.contentView.append("鸿运当头");
					viewHolder.contentView.append(luckyGift.getUserName());
					viewHolder.contentView.append("赠送");
					viewHolder.contentView.append(luckyGift.getAnchorUserName());
					viewHolder.contentView.append("主播");
					appendImageUrl(viewHolder, giftIconMap.get(luckyGift.getGiftId()),
							25, false);
					viewHolder.contentView.append("X" + luckyGift.getGiftNum());
					viewHolder.contentView.append("，斩获");
					viewHolder.contentView.append(luckyGift.getPrizeGold()
							+ "金币，大家速来膜拜！");
				}
				else
				{
					viewHolder.contentView.append(luckyGift.getUserName());
					viewHolder.contentView.append("赠送");
					appendImageUrl(viewHolder, giftIconMap.get(luckyGift.getGiftId()),
							25, false);
					viewHolder.contentView.append("X" + luckyGift.getGiftNum());
					viewHolder.contentView.append("喜获");
					viewHolder.contentView.append(luckyGift.getPrizeGold()
							+ "金币，运气爆棚！");
				}

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}

		}
		catch (Exception e)
		{
			Logger.log("luckyHolder", e.getMessage());
		}
	}

	/**
	 * 用户升级到达
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void bindUpGradeHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{
			Chat2UserUpGrade upGrade = data.getChat2Content().getChat2UserUpGrade();
			// The upgraded user is getTo, not getUser.
			Chat2User user = data.getTo();
			// 清空即可
			viewHolder.contentView.setText("");
			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor(grayColor));
			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				// 用户升级
				if ( !upGrade.isAnchorUpgrade())
				{
					// v1 - v10
					if (upGrade.getNowLevel() <= 10)
					{
						// User bands: up to 10, 11 to 16 and 17 to 24 each have their own text,
						// with 16 and 24 included; 25 and above use the longest text and repeat
						// the nickname. The icon key is "V" plus the level, so 12 gives "V12"; the
						// single & on two booleans gives the same result as &&.
						viewHolder.contentView.append("恭喜");
						viewHolder.contentView.append(SpannableUtil
								.applyPinkText(user.getNickname()));
						viewHolder.contentView.append("荣升");
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get("V"
								+ upGrade.getNowLevel()), 20, true);
						viewHolder.contentView.append("!生命不止，奋斗不息，加油！");
					}
					// v11 - v16
					else if (upGrade.getNowLevel() <= 16
							& upGrade.getNowLevel() >= 11)
					{
						viewHolder.contentView.append("恭喜");
						viewHolder.contentView.append(SpannableUtil
								.applyPinkText(user.getNickname()));
						viewHolder.contentView.append("荣升");
						viewHolder.contentView.append("蜜桃第");
						// The rank from the upgrade data is shown between "蜜桃第" and "位".
						viewHolder.contentView.append(String.valueOf(upGrade.getRank()));
						viewHolder.contentView.append("位");
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get("V"
								+ upGrade.getNowLevel()), 20, true);
						viewHolder.contentView.append("!从此鲜花怒马，一朝看尽长安花!");
					}
					// v17 - v24
					else if (upGrade.getNowLevel() <= 24
							& upGrade.getNowLevel() >= 17)
					{
						viewHolder.contentView.append("皇天不负有心人，经过多日的辛勤奋");
						viewHolder.contentView.append(SpannableUtil
								.applyPinkText(user.getNickname()));
						viewHolder.contentView.append("终于荣升");
						viewHolder.contentView.append("蜜桃第");
						viewHolder.contentView.append(String.valueOf(upGrade.getRank()));
						viewHolder.contentView.append("位");
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get("V"
								+ upGrade.getNowLevel()), 20, true);
						viewHolder.contentView.append("!自古美人爱英雄，江山在握，美人还会远吗?");
					}
					// 其余等级
					else
					{
						viewHolder.contentView.append("历经千辛万苦");
						viewHolder.contentView.append(SpannableUtil
								.applyPinkText(user.getNickname()));
						viewHolder.contentView.append("终于站到权利的最顶端，从此平凡不再，只有万人膜拜，恭喜");
						viewHolder.contentView.append(user.getNickname());
						viewHolder.contentView.append("跃升为万民敬仰的，");
						viewHolder.contentView.append("蜜桃第");
						viewHolder.contentView.append(String.valueOf(upGrade.getRank()));
						viewHolder.contentView.append("位");
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get("V"
								+ upGrade.getNowLevel()), 20, true);
					}
				}
				else if (upGrade.isAnchorUpgrade())
				{
					// Anchor upgrades are delegated; the helper empties the text and rebuilds it,
					// and the result is cached here like the user branch.
					bindAnchorUpGradeHolder(viewHolder, data);
				}

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("upGradeHolder", e.getMessage());
		}
	}

	/**
	 * 中奖宝箱到达
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void bindTreasureHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		try
		{

			Chat2User user = data.getUser();
			Chat2Act treasure = data.getChat2Content().chat2Act;

			viewHolder.contentView.setText("");

			// 设置颜色
			viewHolder.contentView.setTextColor(Color.parseColor("#fc01d0"));

			// 点击消息回调
			viewHolder.contentView.setOnClickListener(this);
			if (null == messageCache.get(data.getMsgId()))
			{
				viewHolder.contentView.append("恭喜");
				// 用户标识
				appendUserBadges(viewHolder, data, false);

				viewHolder.contentView.append(user.getNickname());

				// Same other-room rule as the egg row: a different roomId adds that room's anchor
				// details before "夺宝喜中".
				if ( !roomId.equals(treasure.roomId))
				{
					viewHolder.contentView.append("在");
					appendImageRes(viewHolder, R.drawable.ic_usertype_anchorinfo, 20, true);
					// 主播等级图标
					if (treasure.isShowAnchorLevelIcon)
					{
						appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get(treasure.anchorLevel),
								20, true);
					}
					if ( !"V0".equals(treasure.userLevel)
							&& !"yk0".equals(treasure.userLevel))
					{
						appendImageRes(viewHolder, Reflect2LevelUserUtils.levelMap.get(treasure.userLevel),
								20, true);
					}
					if (treasure.userDecorateList != null)
					{
						for (UserDecorate userDecorate : treasure.userDecorateList)
						{
							appendImageUrl(viewHolder, userDecorate.imgUrl, 20, false);
						}
					}

					viewHolder.contentView.append(treasure.userName);
					viewHolder.contentView.append("房间");
				}

				viewHolder.contentView.append("夺宝喜中");
				appendImageUrl(viewHolder, treasure.prizeImageUrl, 20, false);
				viewHolder.contentView.append("X");
				viewHolder.contentView.append(String.valueOf(treasure.giftNum));

				messageCache.put(data.getMsgId(),
						viewHolder.contentView.getText());
			}
			else
			{
				viewHolder.contentView.setText(messageCache.get(data.getMsgId()));
			}
		}
		catch (Exception e)
		{
			Logger.log("treasureHolder", e.getMessage());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The record for this position comes from the base adapter's items list.
		MsgData msgData = (MsgData) items.get(position);

		// New rows are inflated and given a holder; recycled rows take the holder from the tag, so
		// only the bind runs for them.
		if (convertView == null)
		{
			MessageViewHolder viewHolder = new MessageViewHolder();
			convertView = inflater
					.inflate(R.layout.row_public_msg, parent, false);
			// The movement method is set only once, when the row is created; the clickable spans
			// in notice and horn rows need it to receive taps.
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.chat_lv_item_content);
			// 设置链接点击事件
			viewHolder.contentView.setMovementMethod(LinkMovementMethod
					.getInstance());
			bindHolder(viewHolder, msgData);
			// The tag is stored after the first bind, and the next reuse of this view reads it
			// back.
			convertView.setTag(viewHolder);
		}
		else
		{
			MessageViewHolder viewHolder = (MessageViewHolder) convertView
					.getTag();
			bindHolder(viewHolder, msgData);
		}

		return convertView;
	}

	/**
	 * Callbacks the hosting screen implements. The adapter calls onMessageClick, onRedPacketClick
	 * and onTipClick itself and passes the listener to SpannableUtil, which builds the horn and
	 * notice link spans.
	 */
	public interface ChatActionListener
	{
		/**
		 * 当消息被点击时
		 */
		public void onMessageClick();

		/**
		 * 当喇叭被点击时
		 */
		public void onHornClick(ChatHorn hornInfo);

		/**
		 * 当URL被点击时
		 */
		public void onUrlClick(String urlStr);

		/**
		 * 当红包被点击时
		 */
		public void onRedPacketClick(MsgData data);

		/**
		 * 当Tip被点击时
		 */
		public void onTipClick();
	}

	@Override
	public void onClick(View v)
	{
		// Shared by every row bound with this adapter as listener; the tapped view is not passed
		// on.
		actionListener.onMessageClick();
	}

	/**
	 * 发言方用户 单击监听器
	 */
	private class UserClickListener implements android.view.View.OnClickListener
	{
		/**
		 * Values are copied at bind time, so later changes to the record do not change what a tap
		 * reports.
		 */
		private String	userId;
		private String	nickname;
		private int		userType;
		private String	userLevel;

		public UserClickListener(String userId, String nickname, int userType,
				String userLevel)
		{
			this.userId = userId;
			this.nickname = nickname;
			this.userType = userType;
			this.userLevel = userLevel;
		}

		@Override
		public void onClick(View v)
		{
			userClickCallback.onUserClick(userId, nickname, userType, userLevel);
		}
	}

	/**
	 * 直播间发言ViewHolder集合
	 */
	private class MessageViewHolder
	{
		/**
		 * The only view a row holds; content, colour and listeners all live on it.
		 */
		TextView	contentView;
	}

	public interface UserClickCallback
	{
		/**
		 * 用户被点击
		 */
		public void onUserClick(String userId,
				String nickname, int userType, String userLevel);
	}

	/**
	 * Returns the stored user type, which appendUserBadges may have replaced with the type read
	 * from one of the current user's own public messages.
	 */
	public int getUserType2()
	{
		return userType;
	}

	public void setUserType(int userType)
	{
		this.userType = userType;
	}

	/**
	 * 主播升级
	 */
	public void bindAnchorUpGradeHolder(MessageViewHolder viewHolder,
			MsgData data)
	{
		// It empties the text first and appends nothing more unless isAnchorUpgrade is true. The
		// bands are up to 10, 11 to 20 and 21 to 46, with icon key "S" plus the level, so 21 gives
		// "S21"; above 46, only "恭喜", the name and "荣升" remain.
		try
		{
			Chat2UserUpGrade upGrade = data.getChat2Content().getChat2UserUpGrade();
			Chat2User user = data.getTo();
			// 清空即可
			viewHolder.contentView.setText("");
			// 主播升级
			if (upGrade.isAnchorUpgrade())
			{
				viewHolder.contentView.append("恭喜");
				viewHolder.contentView.append(user.getNickname());
				viewHolder.contentView.append("荣升");

				// S1 - S10
				if (upGrade.getNowLevel() <= 10)
				{
					appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get("S"
							+ upGrade.getNowLevel()), 20, true);
					viewHolder.contentView.append("！艺坛新星正冉冉升起，好好加油，再接再励！");
				}
				else if (upGrade.getNowLevel() <= 20
						& upGrade.getNowLevel() >= 11)
				{
					appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get("S"
							+ upGrade.getNowLevel()), 20, true);
					viewHolder.contentView.append("!新一代乐坛红人已经诞生，愿你所有的努力都不被白费，从此暗中有光，锦绣前程！");
				}
				else if (upGrade.getNowLevel() <= 46
						& upGrade.getNowLevel() >= 21)
				{
					appendImageRes(viewHolder, Reflect2LevelAnchorUtils.levelMap.get("S"
							+ upGrade.getNowLevel()), 20, true);
					viewHolder.contentView.append("！成为超级明星，集万千宠爱于一身、聚百般羡艳为一体！");
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("AnchorUpGradeHolder", e.getMessage());
		}
	}

	public void setTargetNames(HashMap<String, String> targetNames)
	{
		// The map is stored by reference, so later changes to it reach bindTextHolder for messages
		// that are not cached yet.
		this.targetNames = targetNames;
	}

	public void setGiftIconMap(Map<String, String> giftIconMap)
	{
		// Must be set before gift or lucky gift rows are bound, since both look icons up here by
		// gift id.
		this.giftIconMap = giftIconMap;
	}

	public void setOfficialUser(boolean officialUser)
	{
		// This and the list setters overwrite what appendUserBadges stores; the next non-private
		// message from the current user overwrites them again.
		this.officialUser = officialUser;
	}

	public void setGuardList(List<Chat2Guard> guardList)
	{
		this.guardList = guardList;
	}

	public boolean isOfficialUser()
	{
		return officialUser;
	}

	public List<Chat2Guard> getGuardList()
	{
		return guardList;
	}

	public void setDecorateList(List<UserDecorate> userDecorate)
	{
		this.decorateList = userDecorate;
	}

	public List<UserDecorate> getDecorateList()
	{
		return decorateList;
	}
}
