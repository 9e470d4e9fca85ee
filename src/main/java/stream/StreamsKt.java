/*
 * Static facade that forwards each call unchanged to BufferFactory or SocketStreams. It gives one
 * place to build Sink and Source wrappers around streams, sockets and files, and BufferedSink or
 * BufferedSource wrappers around those.
 */
package stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class StreamsKt {
    
   public static final BufferedSink bufferSink(Sink sink) {
      return BufferFactory.bufferSink(sink);
   }
   
   public static final BufferedSource bufferSource(Source source) {
      return BufferFactory.bufferSource(source);
   }

   /**
    * Only forwards the call; which AssertionError matches is decided inside SocketStreams.
    */
   public static final boolean isAndroidGetsocknameError(AssertionError receiver) {
         return SocketStreams.isAndroidGetsocknameError(receiver);
      }

   public static final Sink sink(OutputStream receiver) {
         return SocketStreams.sink(receiver);
      }


   /**
    * The declared IOException passes through from SocketStreams, as it does for socketSource.
    */
   public static final Sink socketSink(Socket receiver) throws IOException {
         return SocketStreams.socketSink(receiver);
      }

   public static final Source fileSource(File receiver) throws FileNotFoundException {
         return SocketStreams.fileSource(receiver);
      }

   public static final Source source(InputStream receiver) {
         return SocketStreams.source(receiver);
      }

   public static final Source socketSource(Socket receiver) throws IOException {
         return SocketStreams.socketSource(receiver);
      }
   }
