/*
 * Splits a Map into two parallel lists, its keys and the matching values, and stores them at two
 * target paths. The keys are first taken into an array and each value is then looked up by its
 * key, so index i in both lists refers to the same entry.
 */
package com.prilaren.si.path.commands.object;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GetKeyValueArraysCommand implements Command {

    @Override
    public void execute(PathContext pathContext, Object[] parameters) {
        PathExpression pathKeys = (PathExpression) parameters[0];
        PathExpression pathValues = (PathExpression) parameters[1];
        PathExpression containerExpr = (PathExpression) parameters[2];
        Object value = pathContext.lookupExpression(containerExpr);

        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("command: object.getKeyValueArrays parameter container is not a Object!");
        }
        Map map = (Map) value;

        // Arrays.asList over the array gives a fixed-size list; e.g. {a=1, b=2} yields the keys
        // [a, b] and the values [1, 2], in the map's iteration order.
        List keys = Arrays.asList(map.keySet().toArray());

        ArrayList values = new ArrayList(keys.size());

        for (int i = 0; i < keys.size(); i++) {
            values.add(map.get(keys.get(i)));
        }

        // Keys are stored before values; parameters 0 and 1 must both be PathExpressions.
        pathContext.assignExpression(pathKeys, keys);
        pathContext.assignExpression(pathValues, values);
    }

    @Override
    public String getName() {
        return "object.getKeyValueArrays";
    }
}
