/*
 * Runs one native allocation, supplied by run(), and recovers once from exhausted resources. When
 * the first result is OUT_OF_MEMORY or TOO_MANY_IMAGES, callRun requests garbage collection, lets
 * OffscreenWeakRefPool delete the native offscreens of collected images, and calls run() again, so
 * run() must be safe to repeat.
 */
package ej.microui.io;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

public abstract class ImageOutOfMemoryVisitor {

    public int callRun() {

        return callRun(MicroUIErrorMessages.ImageOutOfMemory);
    }

    public int callRun(int outOfMemoryMessageIndex) {

        int resultCode = run();
        if(resultCode == Image.TOO_MANY_IMAGES) {

            Runtime.getRuntime().gc();
            OffscreenWeakRefPool.removeOffscreens();
            // A second OUT_OF_MEMORY throws OutOfMemoryError with the caller's message index, and
            // a second TOO_MANY_IMAGES throws it with the TooManyImages message.
            if ((resultCode = run()) == Image.OUT_OF_MEMORY) {
                throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), outOfMemoryMessageIndex));
            }

            if (resultCode == Image.TOO_MANY_IMAGES) {
                throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.TooManyImages));
            }

        } else if(resultCode == Image.OUT_OF_MEMORY) {

            Runtime.getRuntime().gc();
            OffscreenWeakRefPool.removeOffscreens();

            if((resultCode = run()) == Image.OUT_OF_MEMORY) {
                throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), outOfMemoryMessageIndex));
            }

            if (resultCode == Image.TOO_MANY_IMAGES) {
                throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.TooManyImages));
            }
        }

        // Any other code, including other negatives, is returned to the caller.
        return resultCode;
    }

    public abstract int run();
}
