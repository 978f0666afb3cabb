/*
 * Reads an InputStream found at a PathExpression until end of stream and stores all of its bytes
 * as a byte array at the target path. Data is pulled in fixed-size chunks into a growing
 * ByteArrayOutputStream, and the source stream is not closed here.
 */
package com.prilaren.si.d.h.stream;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamToDataCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) throws IOException {
        PathExpression pathTarget = (PathExpression) parameters[0];
        InputStream stream = (InputStream) context.lookupExpression((PathExpression) parameters[1]);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[16284];

        // Loops until read returns -1 and copies only the count actually read, since a read may
        // fill the buffer only partly.
        for (int read = stream.read(buffer, 0, buffer.length); read != -1; read = stream.read(buffer, 0, buffer.length)) {
            outStream.write(buffer, 0, read);
        }

        context.assignExpression(pathTarget, outStream.toByteArray());
    }

    @Override
    public String getName() {
        return "stream.streamToData";
    }
}
