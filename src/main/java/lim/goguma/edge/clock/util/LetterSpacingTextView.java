/*
 * Shows text with EdgeClock.applySpacing applied while keeping the unspaced text, so a later
 * spacing change re-spaces the original text and not text that is already spaced.
 */
package lim.goguma.edge.clock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lim.goguma.edge.clock.EdgeClock;

/**
 * 에지 패널과 같은 방식으로 자간을 넣어 보여주는 TextView (설정 미리보기용)
 */
public class LetterSpacingTextView extends TextView {
	// 필드 초기값을 두지 않는다: TextView 생성자가 먼저 setText를 부른다
	private float spacing;
	private CharSequence originalText;

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
		// Runs setText again on the stored text so the new spacing shows at once.
		setText(originalText);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text;
		super.setText(EdgeClock.applySpacing(text, spacing), type);
	}
}
