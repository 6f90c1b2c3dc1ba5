// Stand-in for the card-list library's card view, written from its callers.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Shows a card: its header, then one view per row; a tap on a row calls the row's listener. */
public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The library's card view is a CardView; this one only stacks the header and then the rows
		// in a vertical LinearLayout.
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		i header = card.getHeader();
		if (header != null) {
			View headerView = inflater.inflate(header.getLayoutId(), this, false);
			header.a(headerView);
			addView(headerView);
		}
		for (final a_2.c row : card.getRows()) {
			View rowView = card.a(row, inflater.inflate(card.d(), this, false));
			final a_2.d listener = row.getOnItemClickListener();
			if (listener != null) {
				rowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.a(row);
					}
				});
			}
			addView(rowView);
		}
		ViewCompat.setElevation(this, card.hasShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
	}

	/** Replaces the card shown by a new one. */
	public void a(a_2 card) {
		setCard(card);
	}
}
