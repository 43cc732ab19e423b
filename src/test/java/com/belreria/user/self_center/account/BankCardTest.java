/*
 * Covers binding, listing and unbinding bank cards and withdrawing money from the balance,
 * starting from the balance screen of the personal-centre tab. Each test makes a fresh member and
 * checks the cards table or the member's balance in the test server's store, as well as the
 * toasts. Card binding goes through the bind screen and its bank pop-up, while the withdrawal
 * tests put a card straight into the store with bindCard and skip those screens. Withdrawals first
 * wait until the screen shows the balance and its private hasCard flag is set, so the bank pop-up
 * has a card to pick.
 */
package com.belreria.user.self_center.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.self_center.PersonalTest;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends PersonalTest {

	/** The balance screen, opened from the personal-centre tab. */
	private static ActivityAccountBalance openBalance() throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_1);
		return next(main, ActivityAccountBalance.class);
	}

	/** Picks the row of the list that the screen's pop-up shows. */
	private static void pickFromPopup(Activity screen, int position) {
		// The latest pop-up of the application is the one the screen just opened; its list_all
		// rows are built through the adapter and clicked with the position also used as the id.
		ListView list = (ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_all);
		list.performItemClick(row(list, position), position, position);
	}

	/** A bank card bound to the member, as addcard.do keeps it. */
	private static void bindCard(UserInfo user, String bank, String code) {
		JSONObject card = new JSONObject();
		// The card id comes from the store's own counter, and the member id is stored as an
		// Integer parsed from the member's id string.
		card.put("CARDID", server.store.nextId());
		card.put("MEMBERID", Integer.valueOf(user.getMemberId()));
		card.put("BANK", bank);
		card.put("ACCOUNTNAME", user.getName());
		card.put("CARDCODE", code);
		server.store.table("cards").add(card);
	}

	@Test
	public void cardIsBoundListedAndUnbound() throws Exception {
		UserInfo user = newMember(0, null);
		ActivityAccountBalance account = openBalance();
		click(account, R.id.rl_3);
		ActivityController<ActivityMyBankCards> cards = nextController(account, ActivityMyBankCards.class);
		// With no card bound the list screen only says so in a toast, which is what the test waits
		// on.
		waitFor(() -> "您还未添加任何的银行卡".equals(toast()));

		click(cards.get(), R.id.btn_add_new_card);
		// The list screen starts the bind screen for a result; the test starts that screen by hand
		// from the same intent.
		ActivityBindBankCard bind = start(ActivityBindBankCard.class, startedForResult(cards.get(), ActivityBindBankCard.class.getName()));
		click(bind, R.id.ll_bank_list);
		pickFromPopup(bind, 1);
		// Pop-up row 1 is expected to give this bank name in tv_bank_name.
		assertEquals("中国建设银行", text(bind.getWindow().getDecorView(), R.id.tv_bank_name));
		type(bind, R.id.et_bank_name, "昆明分行");
		type(bind, R.id.et_bank_num, "6217000000001234567");
		type(bind, R.id.et_owner_name, "张三");
		click(bind, R.id.btn_restore);
		waitFor(bind::isFinishing);
		// The text typed into et_bank_name is stored as the card's BRANCH.
		assertEquals("昆明分行", server.store.find("cards", "MEMBERID", user.getMemberId()).getString("BRANCH"));

		// The cached reply from before the bind would otherwise come back on resume and the list
		// would stay empty.
		cachedRepliesExpire();
		cards.pause().resume();
		ListView list = (ListView) cards.get().findViewById(R.id.lv_card);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("中国建设银行", text(row(list, 0), R.id.tv_bank_name));
		// The 19-digit number 6217000000001234567 shows as 6217***567: the first four and last
		// three digits, with three stars between.
		assertEquals("6217***567", text(row(list, 0), R.id.tv_bank_num));
		check(cards.get(), R.id.cb_card_save);
		// Each row is built again after cb_card_save is checked, so the icon's visibility reflects
		// the new mode.
		View icon = row(list, 0).findViewById(R.id.iv);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		// The positive button confirms the unbind; afterwards both the adapter and the store are
		// expected to hold no card.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "解绑成功!".equals(toast()));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(server.store.where("cards", "MEMBERID", user.getMemberId()).isEmpty());
	}

	@Test
	public void cardNumberOfTheWrongLengthIsNotSent() throws Exception {
		UserInfo user = newMember(0, null);
		// The bind screen is started directly with no intent; nothing reached from the list is
		// needed to check the form.
		ActivityBindBankCard bind = start(ActivityBindBankCard.class, null);
		click(bind, R.id.ll_bank_list);
		pickFromPopup(bind, 0);
		type(bind, R.id.et_bank_name, "昆明分行");
		// 15 digits, one short of the 16 to 19 that the toast asks for.
		type(bind, R.id.et_bank_num, "621700000000123");
		type(bind, R.id.et_owner_name, "张三");
		click(bind, R.id.btn_restore);
		// The toast is asserted with no wait, so the length is checked on the screen before any
		// request; the idle then leaves time for a request that would show up in the store.
		assertEquals("请输入16-19位银行卡号", toast());
		idle(500);
		assertTrue(server.store.where("cards", "MEMBERID", user.getMemberId()).isEmpty());
	}

	@Test
	public void withdrawalWithThePayPasswordTakesTheMoney() throws Exception {
		UserInfo user = newMember(100, "654321");
		bindCard(user, "中国银行", "6216610000012345678");
		ActivityAccountBalance account = openBalance();
		click(account, R.id.rl_6);
		ActivityWithdraw withdraw = next(account, ActivityWithdraw.class);
		// Both conditions are needed: the balance text comes from one reply, the hasCard flag from
		// the card list, and picking from the pop-up needs the cards.
		waitFor(() -> "￥100".equals(text(withdraw.getWindow().getDecorView(), R.id.tv_money)) && cardsLoaded(withdraw));
		click(withdraw, R.id.ll_bankName);
		pickFromPopup(withdraw, 0);
		// The chosen card shows as bank name and masked number, the same 4 + *** + 3 form as in
		// the card list.
		assertEquals("中国银行 6216***678", text(withdraw.getWindow().getDecorView(), R.id.tv_bank_name));
		type(withdraw, R.id.et_input_money, "30");
		click(withdraw, R.id.btn_restore);
		// Only the matching pay password, typed into the dialog, lets the withdrawal go through.
		enterInDialog("654321");
		waitFor(withdraw::isFinishing);
		// 100 less the 30 withdrawn leaves 70 in the store.
		assertEquals(70, member(user).getIntValue("BALANCE"));
		ActivityWithdrawResult result = next(withdraw, ActivityWithdrawResult.class);
		click(result, R.id.tv_ok);
		assertTrue(result.isFinishing());
	}

	@Test
	public void withdrawalAboveTheAvailableMoneyIsRefused() throws Exception {
		// Balance 20 and a request of 30 below it.
		UserInfo user = newMember(20, "654321");
		bindCard(user, "中国银行", "6216610000012345678");
		ActivityAccountBalance account = openBalance();
		click(account, R.id.rl_6);
		ActivityWithdraw withdraw = next(account, ActivityWithdraw.class);
		waitFor(() -> "￥20".equals(text(withdraw.getWindow().getDecorView(), R.id.tv_money)) && cardsLoaded(withdraw));
		click(withdraw, R.id.ll_bankName);
		pickFromPopup(withdraw, 0);
		type(withdraw, R.id.et_input_money, "30");
		click(withdraw, R.id.btn_restore);
		// Asserted with no wait: the amount is checked against the shown balance on the screen,
		// the screen stays open and the stored balance stays 20.
		assertEquals("提现金额输入大于可提现金额！", toast());
		idle(500);
		assertFalse(withdraw.isFinishing());
		assertEquals(20, member(user).getIntValue("BALANCE"));
	}

	private static boolean cardsLoaded(ActivityWithdraw withdraw) {
		try {
			// hasCard is private, so it is read by reflection; a missing field becomes an
			// AssertionError so the wait fails the test instead of throwing a checked exception.
			Field hasCard = ActivityWithdraw.class.getDeclaredField("hasCard");
			hasCard.setAccessible(true);
			return hasCard.getBoolean(withdraw);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
