/*
 * Runs one queued job selected by kind. Kind 0 performs a file or byte encryption or decryption
 * named by a channel method through AesGcmFiles and reports either the value or a mapped error
 * through the MethodChannel.Result. Every other kind hands its six payload fields to an
 * EventDispatcher.
 */
package app.platform;

import dispatch.EventDispatcher;

import subscription.Subscriber;

import message.ChannelMessage;

import results.TypedResult;

import text.StringChecks;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import javax.crypto.BadPaddingException;

/** Runs a crypto channel call (kind 0) or an event dispatch. */
public final class CryptoTask implements Runnable {
    /**
     * Only 0 selects the crypto branch; any other value, including negatives, dispatches an event.
     */
    public final int kind;
    /**
     * The six slots are untyped and their meaning depends on kind. For kind 0 they are the method
     * name, input path, output path, key, input bytes and result. Otherwise they are the
     * dispatcher, two subscribers, two messages and a map entry. The casts sit outside the try, so
     * a mismatched slot throws before any reply is sent.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    public CryptoTask(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String type = (String) first;
                String inPath = (String) second;
                String outPath = (String) third;
                byte[] key = (byte[]) fourth;
                byte[] bytes = (byte[]) fifth;
                MethodChannel.Result result = (MethodChannel.Result) sixth;
                try {
                    // A null name would make the string switch throw NullPointerException, so it
                    // is turned into the same UnsupportedOperationException an unknown name gets,
                    // which is replied with tag 2.
                    if (type == null) {
                        throw new UnsupportedOperationException(type);
                    }
                    // File operations yield null and byte operations yield the resulting array,
                    // and either is wrapped with tag 1 as the success reply.
                    AesGcmFiles.finish(result, new TypedResult(switch (type) {
                        case "encryptFileToPath" -> {
                            // Both paths are checked before any file is opened. A null or blank
                            // path throws IllegalArgumentException, which only the Throwable catch
                            // handles, giving a tag 3 reply.
                            requirePath(inPath);
                            requirePath(outPath);
                            AesGcmFiles.processFile(inPath, outPath, key, true);
                            yield null;
                        }
                        case "decryptFileToPath" -> {
                            requirePath(inPath);
                            requirePath(outPath);
                            AesGcmFiles.processFile(inPath, outPath, key, false);
                            yield null;
                        }
                        case "encryptBytes" -> {
                            requireBytes(bytes);
                            yield AesGcmFiles.encrypt(bytes, key);
                        }
                        case "decryptBytes" -> {
                            requireBytes(bytes);
                            yield AesGcmFiles.decrypt(bytes, key);
                        }
                        default -> throw new UnsupportedOperationException(type);
                    }, 1));
                } catch (BadPaddingException exception) {
                    AesGcmFiles.finish(result, new ChannelErrorReply(0));
                } catch (CryptoException exception) {
                    AesGcmFiles.finish(result, new ChannelErrorReply(1));
                } catch (UnsupportedOperationException exception) {
                    AesGcmFiles.finish(result, new TypedResult(exception, 2));
                } catch (OutOfMemoryError exception) {
                    AesGcmFiles.finish(result, new ChannelErrorReply(2));
                } catch (Throwable throwable) {
                    AesGcmFiles.finish(result, new TypedResult(throwable, 3));
                }
                return;
            }
            // The dispatcher receives the remaining slots in order, cast to its parameter types.
            default:
                ((EventDispatcher) first).dispatch(
                        (Subscriber) second, (Subscriber) third, (ChannelMessage) fourth, (ChannelMessage) fifth, (Map.Entry) sixth);
        }
    }

    private void requirePath(String path) {
        if (path == null || StringChecks.isBlank(path))
            throw new IllegalArgumentException("inPath and outPath required");
    }

    private void requireBytes(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes required");
    }

}
