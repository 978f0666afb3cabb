/*
 * A static map from name to LayoutSpec, used by LayoutContainer.applyLayout. Registering a name
 * again replaces the earlier spec. getNames returns the names in HashMap order, which is
 * unspecified.
 */
package app.ui.container;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LayoutRegistry {

	final static Map registry = new HashMap();
	
	public static void register(LayoutSpec layout) {
		registry.put(layout.name, layout);
	}

	public static String[] getNames() {
		String[] result = new String[registry.size()];
		int i=0;
		Iterator j = registry.keySet().iterator();
		while(j.hasNext()) {
			result[i++] = (String)j.next();			
		}
		return result;
	}

	
}
