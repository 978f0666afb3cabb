package app.ui.container;

/**
 * 
 * LayoutSpec defines how layout agents arrange their children in their parent
 * container, using a GridBag-like approach.
 * 
 * The 'Spans' define the position and span of each child:
 * e.g.  child1:[x,y,w,h],child2:[x,y,w,h], ...
 *  
 *
 */
public class LayoutSpec {

	// descriptive name to discriminate between 
	// component layout specs.
	String name;

	/**
	 * Each columns/rows pair must be nonzero in the variant used, since LayoutContainer divides by
	 * them.
	 */
	int defaultColumns, defaultRows;
	/**
	 * Four entries per child: column, row, column span, row span.
	 */
	short[] defaultSpans;
	
	int altColumns, altRows;
	short[] altSpans;
	
	int wideColumns, wideRows;
	short[] wideSpans;
	
	public LayoutSpec(String name, int defaultColumns, int defaultRows, short[] defaultSpans, int altColumns, int altRows, short[] altSpans, int wideColumns, int wideRows, short[] wideSpans) {
		this.name = name;
		
		this.defaultColumns = defaultColumns;
		this.defaultRows = defaultRows;
		this.defaultSpans = defaultSpans;
		
		this.altColumns = altColumns;
		this.altRows = altRows;
		this.altSpans = altSpans;
		
		this.wideColumns = wideColumns;
		this.wideRows = wideRows;
		this.wideSpans = wideSpans;				
	}
}
