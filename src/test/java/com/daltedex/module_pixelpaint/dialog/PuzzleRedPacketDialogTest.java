/*
 * Robolectric tests of GamePassRedPacketDialog against the GameServer stub, started once for the
 * class. The activity and the await, tap, playAd, shownText and awaitResultDialog helpers come
 * from GamePassRedPacketDialogTest. open() builds a dialog for a CupBean, sends whatever the
 * dialog's click listener receives into handedOn, and shows it. The tests follow the dialog from
 * its finish_fight submit, through the tap on iv_open (with or without an ad), to the result
 * dialog and the reward it hands on, including a reply other than 2000.
 */
package com.daltedex.module_pixelpaint.dialog;

import static com.game.idiomhero.crosswords.dialog.GamePassRedPacketDialogTest.await;
import static com.game.idiomhero.crosswords.dialog.GamePassRedPacketDialogTest.awaitResultDialog;
import static com.game.idiomhero.crosswords.dialog.GamePassRedPacketDialogTest.playAd;
import static com.game.idiomhero.crosswords.dialog.GamePassRedPacketDialogTest.shownText;
import static com.game.idiomhero.crosswords.dialog.GamePassRedPacketDialogTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightResult;
import com.daltedex.module_pixelpaint.puzzle.bean.CupBean;
import com.daltedex.module_pixelpaint.util.RewardManager;
import com.game.idiomhero.crosswords.dialog.GamePassRedPacketDialogTest;
import com.game.stub.GameServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleRedPacketDialogTest {

    Activity activity;
    /**
     * Set only by the dialog's click listener; it stays null until a result dialog's OK button
     * hands the reward on.
     */
    Object handedOn;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Before
    public void setUp() throws Exception {
        activity = GamePassRedPacketDialogTest.start();
    }

    private GamePassRedPacketDialog open(CupBean cup) {
        GamePassRedPacketDialog dialog = new GamePassRedPacketDialog(activity, cup);
        dialog.setOnClickListener(result -> handedOn = result);
        dialog.show();
        return dialog;
    }

    @Test
    public void wovenOpenClickShowsServerCoinsAndHandsThemOn() throws Exception {
        GamePassRedPacketDialog dialog = open(new CupBean(CupBean.TYPE_CASH, 150));
        // Cash cups are shown in yuan: 150 becomes "1.5", so the amount is divided by 100.
        assertEquals("1.5", shownText(dialog, R.id.tv_reward));
        assertEquals("元", shownText(dialog, R.id.tv_reward_desc));
        // The submit runs in the background. The level is read only after isSubmitFinish turns
        // true, and it has moved to 2.
        await(() -> dialog.isSubmitFinish);
        assertEquals(2, RewardManager.getInst().getCurrentLevel());

        // The trace list is emptied so the count after the tap covers only the tap, which must add
        // exactly one record.
        com.cloud.autotrack.tracer.aspect.b.TRACED.clear();
        tap(dialog, R.id.iv_open);
        Dialog result = awaitResultDialog(dialog);
        assertTrue(result instanceof GetDoubleCupsDialog);
        assertEquals("60金币", shownText(result, R.id.tv_amount));
        assertEquals(1, com.cloud.autotrack.tracer.aspect.b.TRACED.size());
        // A second tap on iv_open after the result dialog is open must not show another dialog;
        // the shown-dialog count stays unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        dialog.findViewById(R.id.iv_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // OK on the result dialog passes a FinishFightResult to the listener, carrying the 60
        // coins the server granted.
        result.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, ((FinishFightResult) handedOn).coins);
    }

    @Test
    public void adFlowClaimsTwoLevelsInARowThroughPassGameReward() throws Exception {
        // This pref flag makes the tips view visible and puts an ad (playAd) between the tap and
        // the result dialog.
        PrefUtil.setKey("ezalter_need_watch_ad_to_get_cash", true);
        GamePassRedPacketDialog dialog = open(new CupBean(CupBean.TYPE_COIN, 60));
        assertEquals("60", shownText(dialog, R.id.tv_reward));
        assertEquals("金币", shownText(dialog, R.id.tv_reward_desc));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_tips).getVisibility());
        await(() -> GameServer.LOG.toString().contains("finish_fight"));

        tap(dialog, R.id.iv_open);
        playAd();
        Dialog result = awaitResultDialog(dialog);
        assertEquals("60金币", shownText(result, R.id.tv_amount));
        result.findViewById(R.id.btn_ok).performClick();

        GamePassRedPacketDialog next = open(new CupBean(CupBean.TYPE_COIN, 70));
        // The second dialog is ready only once the log holds a second finish_fight line; tapping
        // earlier would claim before the submit.
        await(() -> GameServer.LOG.stream().filter(line -> line.contains("finish_fight")).count() == 2);
        tap(next, R.id.iv_open);
        playAd();
        assertEquals("70金币", shownText(awaitResultDialog(next), R.id.tv_amount));
        // Each claim is logged with its reply code first. Two lines starting with 2000, the stub's
        // CV and get_fight_reward show that both levels in a row were granted.
        assertEquals(2, GameServer.LOG.stream().filter(line -> line.startsWith("2000 " + GameServer.CV + "get_fight_reward")).count());
    }

    @Test
    public void replyOtherThan2000ShowsBusyToastAndTheNextTapClaimsAgain() throws Exception {
        // Two dialogs submit at the same time. The test expects the busy toast and exactly one of
        // them left with a null mResult.
        GamePassRedPacketDialog first = open(new CupBean(CupBean.TYPE_COIN, 60));
        GamePassRedPacketDialog second = open(new CupBean(CupBean.TYPE_COIN, 60));
        await(() -> "网络繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast())
                && first.isSubmitFinish && second.isSubmitFinish);
        assertNotEquals(first.mResult == null, second.mResult == null);

        // Tapping the dialog without a result must send a new claim, which makes the third
        // get_fight_reward line in the log.
        tap(first.mResult == null ? first : second, R.id.iv_open);
        await(() -> GameServer.LOG.stream().filter(line -> line.contains("get_fight_reward")).count() == 3);
    }
}
