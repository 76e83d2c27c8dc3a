/*
 * Cell label provider that shows each entry's text, taken from the supplied function, and
 * highlights every match of the entry's path inside it. The path is used as a regular expression
 * for read-only entries and as quoted literal text otherwise. Matching is case-sensitive for
 * visible entries and case-insensitive otherwise.
 */
package eldanex.gui.search;

import com.mongodb.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.DocumentEntry;
import app.utils.Options;
import app.utils.gui.ColorFactory;
import app.utils.gui.TextStyler;

class HighlightLabelProvider extends ColumnLabelProvider 
implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	Function textFunction;
	Options scope;
	TextStyler highlightStyler = new TextStyler(null, ColorFactory.highlightBackground(), 
			ColorFactory.highlightForeground());

	HighlightLabelProvider(Function textFunction, Options scope) {
		this.textFunction = textFunction;
		this.scope = scope;
	}
		
	@Override
	public StyledString getStyledText(Object element) {
		DocumentEntry it = (DocumentEntry) element;
		
		StyledString s = new StyledString();
		String text = (String) textFunction.apply(it);
		s.append(text);
		
		// Only entries whose options are VALUE_NAME or equal the configured scope get
		// highlighting; all others return the plain text.
		if (it.getOptions() != Options.VALUE_NAME
		&& it.getOptions() != scope)
			return s;
			
		String pat = it.getPath();
		if (!it.isReadOnly())
			pat = Pattern.quote(pat);

		Pattern pattern;
		if (it.isVisible())
			pattern = Pattern.compile(pat);
		else
			pattern = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(text);
		
		List<Pair<Integer,Integer>> ranges = new ArrayList<Pair<Integer,Integer>>();
		while (matcher.find())
			ranges.add(Pair.create(matcher.start(), matcher.end()));
		
		// Each range is styled from its start for end minus start characters, e.g. a match
		// spanning 4 to 9 highlights 5 characters.
		for (Pair<Integer,Integer> p : ranges) {
			int start = p.getFirst();
			int length = p.getSecond() - start;
			s.setStyle(start, length, highlightStyler);
		}		
		return s;
	}
	
}
