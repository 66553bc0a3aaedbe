/*
 * Sign-up screen that keeps the birthday as three ints in date and the avatar as an index into the
 * initializer's generic avatar list. init creates all buttons and picks the start values, then
 * calls open, which lays out the date and avatar columns for the orientation and computes the text
 * positions render uses. updateInput steps the date through stepDate, cycles the avatar index, and
 * either submits or opens the terms of service. validateAndSubmit writes the age and a
 * year-month-day birthday into the connection manager before asking the network manager to create
 * the account.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Glitterer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Last step of the email sign-up: the birthday, picked with plus/minus buttons for month, day and
 * year, and one of the generic avatars. Submitting creates the account from the stored
 * registration details; the picked avatar is applied once the account exists.
 */
public class AvatarBirthdayGroup extends ScreenBase {
	EngineController engine;
	Button submit;
	Button banner;
	Button avatarPrev;
	Button avatarNext;
	/**
	 * Index 0 steps the month, 1 the day and 2 the year, matching the positions in date.
	 */
	Button[] minus;
	Button[] plus;
	/** month (1-12), day, year */
	int[] date;
	/**
	 * Read once in init. The start year and stepDate's year range both come from it, so they do
	 * not move if the screen stays open past the end of the year.
	 */
	int thisYear;
	/**
	 * Zero-based; emailAccountCreatedCalleback adds 1 when it builds the avatar name.
	 */
	int avatarIndex;
	Rectangle avatarBounds;
	float birthdayTextY;
	float avatarTextY;
	/**
	 * Top of the privacy text in bottom-up coordinates; updateInput turns it into a top-down band
	 * for taps.
	 */
	float textTermsY;

	/**
	 * Indexed by date[0] - 1, because months are stored as 1 to 12.
	 */
	static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

	public AvatarBirthdayGroup(EngineController engine) {
		super(engine);
		this.engine = engine;
	}

	@Override
	public void init() {
		Color color1 = engine.specializer.specializedColors.get(1);

		submit = new Button(engine, 0, 0, 1, 1, false);
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setColor(color1);
		submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		submit.setWobbleReact(true);
		submit.setLabel("Sign Up");
		submit.setSound(engine.game.assetProvider.buttonSound);
		submit.setGlitterer(new Glitterer(engine, submit));

		banner = new Button(engine, 0, 0, 1, 1, true);
		banner.setTexture(engine.game.assetProvider.welcomeBanner);
		banner.setColor(Color.WHITE);
		banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		banner.setWobbleReact(true);
		banner.setSound(engine.game.assetProvider.buttonSound);

		avatarPrev = new Button(engine, 0, 0, 1, 1, true);
		avatarPrev.setTexture(engine.game.assetProvider.backArrowLeft);
		avatarNext = new Button(engine, 0, 0, 1, 1, true);
		avatarNext.setTexture(engine.game.assetProvider.slideArrowRight);

		minus = new Button[3];
		plus = new Button[3];
		for (int i = 0; i < 3; i++) {
			minus[i] = new Button(engine, 0, 0, 1, 1, true);
			minus[i].setTexture(engine.game.assetProvider.minus);
			plus[i] = new Button(engine, 0, 0, 1, 1, true);
			plus[i].setTexture(engine.game.assetProvider.plus);
		}
		// The same style is applied to all the arrow and plus/minus buttons.
		for (Button b : new Button[] {avatarPrev, avatarNext, minus[0], minus[1], minus[2], plus[0], plus[1], plus[2]}) {
			b.setColor(Color.WHITE);
			b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
			b.setWobbleReact(true);
			b.setSound(engine.game.assetProvider.buttonSound);
		}

		// Starts at the age the connection manager assumes until one is picked (25).
		thisYear = Calendar.getInstance().get(Calendar.YEAR);
		date = new int[] {1, 1, thisYear - 25};
		// Random start index from 0 to size - 1.
		avatarIndex = engine.generator.nextInt(engine.initializer.genericAvatarImages.size());
		avatarBounds = new Rectangle();

		// Layout runs here as well as on each later open, so render has bounds from the first
		// frame.
		open();
	}

	@Override
	public void open() {
		super.open();

		float rowHeight = engine.mindim * 0.12f;
		float arrowSize = engine.mindim * 0.1f;
		float avatarSize = engine.mindim * 0.26f;
		float colWidth = engine.mindim * 0.8f;
		float dateX; // centre of the date column
		float avatarX; // centre of the avatar column
		float rowTop;
		if (engine.landscape) {
			// Date on the left half, avatar on the right half.
			dateX = engine.width * 0.27f;
			avatarX = engine.width * 0.73f;
			rowTop = engine.height * 0.62f;
			// In landscape, the avatar's top sits 0.2 avatar sizes below the first date row.
			avatarBounds.set(avatarX - avatarSize * 0.5f, rowTop - avatarSize * 1.2f, avatarSize, avatarSize);
			submit.set(engine.width * 0.3f, engine.height * 0.13f, engine.width * 0.4f, engine.mindim * 0.14f, false);
			textTermsY = engine.height * 0.11f;
		}
		else {
			dateX = engine.width * 0.5f;
			avatarX = engine.width * 0.5f;
			rowTop = engine.height * 0.72f;
			avatarBounds.set(avatarX - avatarSize * 0.5f, engine.height * 0.29f, avatarSize, avatarSize);
			submit.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.mindim * 0.14f, false);
			textTermsY = engine.height * 0.1f;
		}
		// The heading sits 0.9 rows above the month row; the banner fills from just above it to
		// near the top of the screen.
		birthdayTextY = rowTop + rowHeight * 0.9f;
		avatarTextY = avatarBounds.y + avatarBounds.height + rowHeight * 0.6f;
		// The height is engine.height - birthdayTextY - 0.4 rows, so the banner's top ends 0.1
		// rows below the screen top.
		banner.set(engine.width * 0.3f, birthdayTextY + rowHeight * 0.3f, engine.width * 0.4f, engine.height - birthdayTextY - rowHeight * 0.4f, true);

		for (int i = 0; i < 3; i++) {
			// Rows go down from rowTop: month, then day, then year, one row height apart.
			float y = rowTop - rowHeight * i;
			// Minus sits at the left edge and plus at the right edge of a column 0.8 * mindim
			// wide, centred on dateX.
			minus[i].set(dateX - colWidth * 0.5f, y, arrowSize, arrowSize, true);
			plus[i].set(dateX + colWidth * 0.5f - arrowSize, y, arrowSize, arrowSize, true);
		}
		avatarPrev.set(avatarBounds.x - arrowSize * 1.5f, avatarBounds.y + (avatarSize - arrowSize) * 0.5f, arrowSize, arrowSize, true);
		avatarNext.set(avatarBounds.x + avatarSize + arrowSize * 0.5f, avatarBounds.y + (avatarSize - arrowSize) * 0.5f, arrowSize, arrowSize, true);

		submit.setWobbleReact(true);
		banner.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		batch.begin();

		engine.game.drawRegistrationBackground(batch, delta);

		// Submit and banner are drawn at 70% alpha; the tint goes back to opaque for the date and
		// avatar controls.
		batch.setColor(1, 1, 1, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		submit.render(batch, delta);
		submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		banner.render(batch, delta);

		batch.setColor(1, 1, 1, 1);
		for (int i = 0; i < 3; i++) {
			minus[i].render(batch, delta);
			plus[i].render(batch, delta);
		}
		avatarPrev.render(batch, delta);
		avatarNext.render(batch, delta);
		engine.initializer.genericAvatarImages.get(avatarIndex).render(batch, delta, avatarBounds, true);

		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.draw(batch, "Your birthday:", minus[0].bounds.x, birthdayTextY, plus[0].bounds.x + plus[0].bounds.width - minus[0].bounds.x, Align.center, true);
		engine.game.assetProvider.fontMain.draw(batch, "Pick your avatar:", avatarPrev.bounds.x, avatarTextY, avatarNext.bounds.x + avatarNext.bounds.width - avatarPrev.bounds.x, Align.center, true);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
		// The month is shown by name, and the day and year as numbers.
		String[] values = {MONTHS[date[0] - 1], "" + date[1], "" + date[2]};
		for (int i = 0; i < 3; i++) {
			// Values sit between their minus and plus buttons, level with the buttons' middle.
			engine.game.assetProvider.fontMain.draw(batch, values[i], minus[i].bounds.x + minus[i].bounds.width, minus[i].bounds.y + minus[i].bounds.height * 0.7f,
					plus[i].bounds.x - minus[i].bounds.x - minus[i].bounds.width, Align.center, true);
		}

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		engine.game.assetProvider.fontMain.draw(batch, engine.game.getPrivacyPolicyText(submit.label),
				engine.width * 0.1f, textTermsY, engine.width * 0.8f, Align.center, true);
		batch.end();

		// Puts the shared font back to the small scale after the large and extra-small draws.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
	}

	@Override
	public void updateInput(float delta) {
		// Both minus and plus of one row can fire in the same frame; each step is applied in turn.
		for (int i = 0; i < 3; i++) {
			if (minus[i].checkInput()) stepDate(i, -1);
			if (plus[i].checkInput()) stepDate(i, 1);
		}
		int count = engine.initializer.genericAvatarImages.size();
		// Adding count before subtracting keeps the index non-negative. For example, with 8
		// avatars, index 0 goes to (0 + 8 - 1) % 8 = 7.
		if (avatarPrev.checkInput()) avatarIndex = (avatarIndex + count - 1) % count;
		if (avatarNext.checkInput()) avatarIndex = (avatarIndex + 1) % count;

		// The terms tap is checked only when submit was not pressed this frame.
		if (submit.checkInput()) {
			validateAndSubmit();
		} else if (Gdx.input.justTouched() && Gdx.input.getY() > (engine.height - textTermsY) && Gdx.input.getY() < (engine.height - textTermsY) + engine.mindim*0.08f && Gdx.input.getX() > engine.width*0.15f
				&& Gdx.input.getX() < engine.width*0.85f ) {
			// The touch test above turns textTermsY into Gdx's top-down Y and accepts a band 0.08
			// * mindim tall below it, between 15% and 85% of the width.
			engine.actionResolver.goToTermsOfService();
		}
	}

	/**
	 * Month and day wrap around, the year stays within the last 100 years, and the day is kept
	 * within the picked month's length.
	 */
	private void stepDate(int field, int step) {
		// For example, month 12 plus 1 gives 13, and (13 + 11) % 12 + 1 = 1, so December wraps to
		// January. Month 1 minus 1 gives 0, which wraps to 12.
		date[field] += step;
		if (field == 0) date[0] = (date[0] + 11) % 12 + 1;
		// The year is clamped, not wrapped: it stays between thisYear - 100 and thisYear.
		if (field == 2) date[2] = Math.max(thisYear - 100, Math.min(thisYear, date[2]));
		// Month length for the year and month as they are after the step, using
		// GregorianCalendar's zero-based month; February gives 29 in leap years.
		int days = new GregorianCalendar(date[2], date[0] - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day wraps within the month: day 31 plus 1 in a 31-day month gives (31 + 30) % 31 + 1
		// = 1. Changing the month or year instead caps the day, so 31 becomes 30 when moving to
		// April.
		if (field == 1) date[1] = (date[1] + days - 1) % days + 1;
		else if (date[1] > days) date[1] = days;
	}

	/**
	 * Whole years since the picked date: one less while this year's birthday is still ahead.
	 */
	public int getAge() {
		Calendar now = Calendar.getInstance();
		// Uses the current time at each call, not thisYear.
		int age = now.get(Calendar.YEAR) - date[2];
		int month = now.get(Calendar.MONTH) + 1;
		// For example, for a birthday on month 5, day 10, when today is month 5, day 9, one year
		// is subtracted.
		if (month < date[0] || (month == date[0] && now.get(Calendar.DAY_OF_MONTH) < date[1])) age--;
		return age;
	}

	public void validateAndSubmit() {
		engine.connectionManager.setAge(getAge());
		// Zero-padded year-month-day with Locale.US, so the digits are ASCII whatever the device
		// locale; for example 1999-03-07.
		engine.connectionManager.bday = String.format(Locale.US, "%04d-%02d-%02d", date[2], date[0], date[1]);
		// The age and birthday are both written before the account request is started.
		engine.netManager.createAccountFromStoredRegDetails();
	}

	/**
	 * The new account starts with a random generic avatar; the picked one is set once the
	 * initializer sees the signed-in email user.
	 */
	public void emailAccountCreatedCalleback() {
		// avatarIndex 0 maps to generic1, so the names run from generic1 to genericN for N
		// avatars.
		engine.initializer.scheduleAvatarSet("generic/generic" + (avatarIndex + 1));
	}

	@Override
	public void close() {
		super.close();
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {

	}
}
