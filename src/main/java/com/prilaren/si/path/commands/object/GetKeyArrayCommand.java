/*
 * Copies the keys of a Map found at a PathExpression into a new ArrayList and stores it at the
 * target path; the key order follows the map's own iteration order.
 */
package com.prilaren.si.path.commands.object;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.ArrayList;
import java.util.Map;

public class GetKeyArrayCommand implements Command {

    @Override
    public void execute(PathContext pathContext, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];
        PathExpression containerExpr = (PathExpression) parameters[1];

        Object value = pathContext.lookupExpression(containerExpr);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("command: object.getKeyArray parameter container is not a Object!");
        }
        Map map = (Map) value;

        ArrayList keys = new ArrayList<>(map.keySet());
        // Because the key set is copied, the stored list does not change when the map later gains
        // or loses keys.
        pathContext.assignPath(pathContext.expressionToPath(target), keys);
    }

    @Override
    public String getName() {
        return "object.getKeyArray";
    }
}
