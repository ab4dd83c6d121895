/*
 * Tests the slot pay table against a fixed ten-symbol reel. The reel is copied into the shared
 * Constants.items before each test and the saved contents are put back afterwards.
 * Winnings.getGold takes three reel indices and returns the winning combination or null. Each Item
 * payout setter is run at bet 1 and at bet 3, and the session winnings are checked against the
 * table.
 */
package com.bravenex.and.jewels.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravenex.and.jewels.slots.gold.GoldType;
import com.bravenex.and.jewels.slots.gold.Item;
import com.bravenex.and.jewels.slots.gold.Winnings;
import com.bravenex.and.jewels.slots.utils.Constants;
import com.bravenex.and.jewels.slots.utils.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTableTest {
    private static final GoldType[] REEL = {GoldType.JACKPOT, GoldType.SEVEN, GoldType.DOLLAR, GoldType.CHERRY,
            GoldType.BELL, GoldType.BAR, GoldType.CHERRY, GoldType.BAR, GoldType.BELL, GoldType.DOLLAR};
    /**
     * Cloned when the instance is built, before setUp overwrites the array, so tearDown can
     * restore the shared contents.
     */
    private final GoldType[] saved = Constants.items.clone();
    private final Winnings winnings = new Winnings(RuntimeEnvironment.getApplication());
    private final Item item = new Item(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Session.init(RuntimeEnvironment.getApplication());
        // Copies into the existing array rather than swapping the reference, so code holding
        // Constants.items sees the test reel; it needs at least ten slots.
        System.arraycopy(REEL, 0, Constants.items, 0, REEL.length);
    }

    @After
    public void tearDown() {
        System.arraycopy(saved, 0, Constants.items, 0, saved.length);
    }

    @Test
    public void threeAlikePayTheirSymbolBeforeCherries() {
        assertEquals(GoldType.JACKPOT, winnings.getGold(0, 0, 0));
        // Indices 5, 7 and 5 are BAR, BAR, BAR: three alike counts by symbol, not by reel
        // position.
        assertEquals(GoldType.BAR, winnings.getGold(5, 7, 5));
        // Three cherries at 3, 6 and 3 pay CHERRY, not ANY_TWO_CHERRY.
        assertEquals(GoldType.CHERRY, winnings.getGold(3, 6, 3));
    }

    @Test
    public void twoCherriesThenOneCherryThenNothing() {
        // Indices 3, 0 and 6 read CHERRY, JACKPOT, CHERRY.
        assertEquals(GoldType.ANY_TWO_CHERRY, winnings.getGold(3, 0, 6));
        assertEquals(GoldType.ANY_ONE_CHERRY, winnings.getGold(1, 6, 2));
        assertNull(winnings.getGold(0, 1, 2));
        // BELL, BELL, BAR: a pair of anything but cherries pays nothing.
        assertNull(winnings.getGold(4, 4, 5));
    }

    @Test
    public void payoutsFollowTheTableAndScaleWithBet() {
        Runnable[] lines = {item::setJackpot, item::setSeven, item::setDollar, item::setCherry, item::setBell,
                item::setBar, item::setAnyTwoCherry, item::setAnyOneCherry};
        List<Integer> atBetOne = new ArrayList<>();
        for (Runnable line : lines) {
            // The bet is reset before every line, so each recorded value is the bet-1 payout.
            Session.setBet(1);
            line.run();
            atBetOne.add(Session.getWinnings());
            Session.setBet(3);
            line.run();
            // For example, the jackpot line's 250 at bet 1 must read 750 at bet 3.
            assertEquals(3 * atBetOne.get(atBetOne.size() - 1), Session.getWinnings());
        }
        assertEquals(List.of(250, 100, 50, 30, 20, 10, 5, 2), atBetOne);
    }
}
