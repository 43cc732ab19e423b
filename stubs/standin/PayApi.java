/*
 * Part of the backend stand-in (see StandInServer): the personal centre and payments (balance pay, recharge, orders, refunds, cards, withdraw).
 * Money is whole yuan (members.BALANCE). The Alipay and WeChat endpoints only hand out what the SDKs need to
 * start a payment; nothing here marks such a payment made (no payment service reports back to this server).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PayApi {

	/** The key that the app's util/MessageSign mixes into every signed message. */
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	static void register(final StandInServer s) {
		final Store store = s.store;

		// ---- orders and their payment ----
		s.route("order/selectOrdersByconsultID.do", req -> {
			JSONObject order = store.find("orders", "CONSULTID", req.get("consultid"));
			if (order == null) {
				return ""; // the app reads an empty reply as "not found"
			}
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("sellerId", order.getIntValue("SELLERID"));
			map.put("orderId", order.getIntValue("ORDERID"));
			map.put("typeId", order.getIntValue("TYPEID"));
			map.put("money", String.valueOf(yuan(order.get("MONEY"))));
			map.put("orderNumber", order.get("ORDERNUMBER"));
			return map;
		});
		s.route("balancepay.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			JSONObject order = store.find("orders", "ORDERID", req.get("orderid"));
			if (member == null || order == null || !same(order, "MEMBERID", member)
					|| !String.valueOf(order.get("CONSULTID")).equals(req.get("consultid"))) {
				return StandInServer.fail("订单不存在");
			}
			if (!CommonApi.signed(req, "amount", "consultid", "doctorid", "memberid", "orderid", "paypassword", "series", "typeid")) {
				return StandInServer.fail("签名错误");
			}
			String refusal = unpayable(store, order, req.get("amount"));
			if (refusal == null) {
				refusal = takeMoney(member, req.get("paypassword"), yuan(order.get("MONEY")));
			}
			if (refusal != null) {
				return StandInServer.fail(refusal);
			}
			CommonApi.setState(store, order.get("CONSULTID"), 1);
			return StandInServer.ok("支付成功");
		});
		s.route("alipaysign.do", req -> {
			JSONObject order = store.find("orders", "ORDERID", req.get("orderId"));
			String refusal = order == null ? "订单不存在" : unpayable(store, order, req.get("amount"));
			return refusal != null ? StandInServer.fail(refusal)
					: alipayOrder(order.getString("ORDERNUMBER"), req.get("subject"), yuan(order.get("MONEY")));
		});
		s.route("weixinprepayorder.do", req -> wxPrepay(store, store.find("orders", "ORDERID", req.get("orderId")), req.get("amount")));

		// ---- plus-numbers: consults of TYPEID 18 (RegisterApi), additionalId = CONSULTID ----
		s.route("payWithPlusSign.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			JSONObject consult = store.find("consults", "CONSULTID", req.get("recordid"));
			if (member == null || consult == null || consult.getIntValue("TYPEID") != 18 || !same(consult, "MEMBERID", member)) {
				return StandInServer.fail("加号记录不存在");
			}
			JSONObject order = store.find("orders", "ORDERID", consult.get("ORDERSID"));
			String refusal = unpayable(store, order, String.valueOf(yuan(order.get("MONEY"))));
			if (refusal == null) {
				refusal = takeMoney(member, req.get("password"), yuan(order.get("MONEY")));
			}
			if (refusal != null) {
				return StandInServer.fail(refusal);
			}
			CommonApi.setState(store, order.get("CONSULTID"), 1);
			return StandInServer.ok("支付成功");
		});
		s.route("alipayplussign.do", req -> {
			JSONObject order = store.find("orders", "ORDERNUMBER", req.get("recordId"));
			String refusal = order == null ? "订单不存在" : unpayable(store, order, req.get("amount"));
			return refusal != null ? StandInServer.fail(refusal)
					: alipayOrder(order.getString("ORDERNUMBER"), req.get("subject"), yuan(order.get("MONEY")));
		});
		s.route("weixinprepayplusnumber.do", req -> wxPrepay(store, store.find("orders", "ORDERNUMBER", req.get("ordernumber")), req.get("amount")));

		// ---- recharge: the SDK starts the payment; the balance changes only when one is made ----
		s.route("rechargesign.do", req -> {
			if (store.find("members", "MEMBERID", req.get("memberId")) == null || whole(req.get("amount")) <= 0) {
				return StandInServer.fail("充值金额不正确");
			}
			return alipayOrder("R" + store.nextId(), "充值", whole(req.get("amount")));
		});
		s.route("rechargebyweixin.do", req -> {
			if (store.find("members", "MEMBERID", req.get("memberId")) == null || whole(req.get("amount")) <= 0) {
				return wxRefusal("SYSTEMERROR");
			}
			return wxPrepay(store, "R" + store.nextId());
		});

		// ---- account and profile ----
		s.route("headImg.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			if (member == null || !String.valueOf(req.get("picture")).startsWith("http")) {
				return StandInServer.fail("头像上传失败");
			}
			member.put("PHOTOURL", req.get("picture"));
			return StandInServer.ok("修改成功");
		});
		s.route("modifypassword.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			if (member == null || !member.getString("PASSWORD").equals(req.get("oldpassword"))) {
				return StandInServer.fail("原密码错误");
			}
			if (!validPassword(req.get("newpassword"))) {
				return StandInServer.fail("密码应为6至20位");
			}
			member.put("PASSWORD", req.get("newpassword"));
			return StandInServer.ok("修改成功");
		});
		// the code (type 3) must have been sent to the member's own phone
		s.route("setpaypassword.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			if (member == null || !AccountApi.codeIssued(store, member.getString("MOBILE"), "3")) {
				return StandInServer.fail("请先获取验证码");
			}
			if (!validPassword(req.get("paypassword"))) {
				return StandInServer.fail("支付密码应为6至20位");
			}
			member.put("PAYPASSWORD", req.get("paypassword"));
			return StandInServer.ok("设置成功");
		});
		// the code (type 4) must have been sent to the new phone, which no account may use yet
		s.route("modifymobile.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			String mobile = req.get("newmobile");
			if (member == null || !member.getString("PASSWORD").equals(req.get("password"))) {
				return StandInServer.fail("密码错误");
			}
			if (store.find("members", "MOBILE", mobile) != null) {
				return StandInServer.fail("该手机号已注册");
			}
			if (!AccountApi.codeIssued(store, mobile, "4")) {
				return StandInServer.fail("请先获取验证码");
			}
			member.put("MOBILE", mobile);
			return StandInServer.ok("修改成功");
		});
		s.route("setting.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			if (member == null || !String.valueOf(req.get("swich")).matches("[01],[01]")) {
				return StandInServer.fail("设置失败");
			}
			member.put("SWICH", req.get("swich"));
			return StandInServer.ok("设置成功");
		});
		s.route("addopininon.do", req -> {
			String content = req.get("content");
			if (store.find("members", "MEMBERID", req.get("memberid")) == null || content == null || content.trim().isEmpty()) {
				return StandInServer.fail("提交失败");
			}
			JSONObject opinion = new JSONObject();
			opinion.put("OPINIONID", store.nextId());
			opinion.put("MEMBERID", req.getInt("memberid", 0));
			opinion.put("CONTENT", content);
			opinion.put("ADDTIME", now());
			store.table("opinions").add(opinion);
			return StandInServer.ok("提交成功");
		});

		// ---- my orders, refunds and appeals ----
		s.route("orderlist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject order : store.where("orders", "MEMBERID", req.get("memberid"))) {
				Map<String, Object> row = new LinkedHashMap<>(order);
				JSONObject consult = store.find("consults", "CONSULTID", order.get("CONSULTID"));
				row.put("MONEY", yuan(order.get("MONEY")));
				row.put("SMFUSTATE", consult == null ? 0 : consult.getIntValue("CHECKSTATE"));
				rows.add(0, row); // newest first
			}
			return Store.page(rows, req.getInt("page", 1), 10);
		});
		s.route("appeallist.do", req -> store.where("appeals", "CONSULTID", req.get("consultid")));
		// the first request of a paid order asks the doctor for a refund
		s.route("refundapply.do", req -> {
			JSONObject order = store.find("orders", "ORDERID", req.get("orderid"));
			if (order == null || (order.getIntValue("STATE") != 1 && order.getIntValue("STATE") != 2)) {
				return StandInServer.fail("该订单不能申请退款");
			}
			if (new BigDecimal(String.valueOf(req.get("amount"))).intValue() > yuan(order.get("MONEY"))) {
				return StandInServer.fail("退款金额不能大于订单金额");
			}
			addAppeal(store, order, order.get("MEMBERID"), req.get("notes"), req.get("picture"));
			CommonApi.setState(store, order.get("CONSULTID"), 4);
			return StandInServer.ok("申请成功");
		});
		// later requests on the same order: at most three of the member's own
		s.route("addappeal.do", req -> {
			JSONObject order = store.find("orders", "ORDERID", req.get("orderId"));
			if (order == null || !String.valueOf(order.get("MEMBERID")).equals(req.get("memberId"))) {
				return StandInServer.fail("订单不存在");
			}
			if (store.where("appeals", "CONSULTID", order.get("CONSULTID")).stream()
					.filter(a -> same(a, "MEMBERID", order)).count() >= 3) {
				return StandInServer.fail("最多申诉3次");
			}
			addAppeal(store, order, order.get("MEMBERID"), req.get("content"), req.get("picture"));
			if (order.getIntValue("STATE") == 5) {
				CommonApi.setState(store, order.get("CONSULTID"), 4);
			}
			return StandInServer.ok("申诉成功");
		});

		// ---- bank cards and withdrawal ----
		s.route("cardlist.do", req -> store.where("cards", "MEMBERID", req.get("memberid")));
		s.route("addcard.do", req -> {
			String code = String.valueOf(req.get("cardcode"));
			if (store.find("members", "MEMBERID", req.get("memberid")) == null || !code.matches("\\d{16,19}")
					|| empty(req.get("bank")) || empty(req.get("accountname"))) {
				return StandInServer.fail("银行卡信息不完整");
			}
			for (JSONObject card : store.where("cards", "MEMBERID", req.get("memberid"))) {
				if (code.equals(card.get("CARDCODE"))) {
					return StandInServer.fail("该银行卡已绑定");
				}
			}
			JSONObject card = new JSONObject();
			card.put("CARDID", store.nextId());
			card.put("MEMBERID", req.getInt("memberid", 0));
			card.put("BANK", req.get("bank"));
			card.put("BRANCH", req.get("branch"));
			card.put("ACCOUNTNAME", req.get("accountname"));
			card.put("CARDCODE", code);
			store.table("cards").add(card);
			return StandInServer.ok("绑定成功");
		});
		s.route("deletecard.do", req -> store.table("cards").removeIf(c -> String.valueOf(c.get("CARDID")).equals(req.get("cardid")))
				? StandInServer.ok("解绑成功") : StandInServer.fail("银行卡不存在"));
		s.route("getMoney.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			JSONObject card = store.find("cards", "CARDID", req.get("cardid"));
			if (member == null || card == null || !same(card, "MEMBERID", member)) {
				return StandInServer.fail("银行卡不存在");
			}
			if (!CommonApi.signed(req, "amount", "cardid", "memberid", "paypassword", "series")) {
				return StandInServer.fail("签名错误");
			}
			int amount = whole(req.get("amount"));
			if (amount <= 0) {
				return StandInServer.fail("提现金额不正确");
			}
			String refusal = takeMoney(member, req.get("paypassword"), amount);
			return refusal == null ? StandInServer.ok("提现成功") : StandInServer.fail(refusal);
		});
	}

	/** Why the order cannot be paid for that amount now, or null. */
	private static String unpayable(Store store, JSONObject order, String amount) {
		if (order.getIntValue("STATE") != 0) {
			return order.getIntValue("STATE") == 7 ? "订单已取消" : "订单已支付";
		}
		JSONObject consult = store.find("consults", "CONSULTID", order.get("CONSULTID"));
		if (consult != null && consult.containsKey("CHECKSTATE") && consult.getIntValue("CHECKSTATE") != 1) {
			return "医生确认后才能支付";
		}
		if (amount == null || new BigDecimal(amount.trim()).compareTo(new BigDecimal(yuan(order.get("MONEY")))) != 0) {
			return "支付金额与订单不符";
		}
		return null;
	}

	/** Takes amount yuan from the member's balance after checking the pay password; the refusal, or null. */
	private static String takeMoney(JSONObject member, String payPassword, int amount) {
		if (empty(member.getString("PAYPASSWORD"))) {
			return "请先设置支付密码";
		}
		if (!member.getString("PAYPASSWORD").equals(payPassword)) {
			return "支付密码错误";
		}
		if (member.getIntValue("BALANCE") < amount) {
			return "余额不足";
		}
		member.put("BALANCE", member.getIntValue("BALANCE") - amount);
		return null;
	}
	private static void addAppeal(Store store, JSONObject order, Object memberId, String content, String picture) {
		JSONObject appeal = new JSONObject();
		appeal.put("APPEALID", store.nextId());
		appeal.put("ORDERID", order.get("ORDERID"));
		appeal.put("CONSULTID", order.get("CONSULTID"));
		appeal.put("MEMBERID", memberId);
		appeal.put("CONTENT", content);
		appeal.put("PICTURE", empty(picture) || "null".equals(picture) ? "" : picture);
		appeal.put("ADDTIME", now());
		store.table("appeals").add(appeal);
	}

	/** The order text that the Alipay SDK is started with. */
	private static String alipayOrder(String tradeNo, String subject, int yuan) {
		return "out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&total_fee=\"" + yuan + "\"&sign=\""
				+ CommonApi.md5(tradeNo + subject + yuan + SIGN_KEY) + "\"";
	}

	/** The WeChat prepay answer for paying an order amount fen, or the reason it cannot be paid. */
	private static Map<String, Object> wxPrepay(Store store, JSONObject order, String amount) {
		if (order == null || yuan(order.get("MONEY")) * 100 != whole(amount)) {
			return wxRefusal("SYSTEMERROR");
		}
		int state = order.getIntValue("STATE");
		return state == 0 ? wxPrepay(store, order.getString("ORDERNUMBER")) : wxRefusal(state == 7 ? "ORDERCLOSED" : "ORDERPAID");
	}

	/** What the WeChat SDK's PayReq is filled from: a prepay id for the trade number. */
	private static Map<String, Object> wxPrepay(Store store, String tradeNo) {
		Map<String, Object> map = new LinkedHashMap<>();
		String nonce = String.valueOf(store.nextId());
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("result_code", "SUCCESS");
		// Unlike WeChat Pay, where the prepay id comes from its unified-order service and the
		// appid and partnerid are the merchant's registered ids, this stub makes up the prepay id
		// from the trade number and a store id and fills in the fixed text "standin". As a result,
		// the WeChat SDK can be started with this answer but cannot complete a real payment.
		map.put("appid", "standin");
		map.put("partnerid", "standin");
		map.put("prepayid", "wx" + tradeNo + nonce);
		map.put("package", "Sign=WXPay");
		map.put("noncestr", nonce);
		map.put("timestamp", timestamp);
		map.put("sign", CommonApi.md5(tradeNo + nonce + timestamp + SIGN_KEY));
		return map;
	}

	private static Map<String, Object> wxRefusal(String errCode) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("result_code", "FAIL");
		map.put("err_code", errCode);
		return map;
	}
	/** Whole yuan of a stored amount (money is kept as text or a number). */
	private static int yuan(Object money) {
		return new BigDecimal(String.valueOf(money).trim()).intValue();
	}

	/** An amount sent by the app (yuan or fen) as a whole number, or -1 when it is none. */
	private static int whole(String amount) {
		try {
			return Integer.parseInt(String.valueOf(amount).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean same(JSONObject row, String field, JSONObject other) {
		return String.valueOf(row.get(field)).equals(String.valueOf(other.get(field)));
	}

	private static boolean validPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
