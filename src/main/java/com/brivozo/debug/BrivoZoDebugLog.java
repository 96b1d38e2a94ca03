/*
 * Appends diagnostic rows to two CSV files in the game's logs directory, only when the
 * brivozo.debug system property is true. open must run first: it truncates both files, writes
 * their headers and stores the writers in static fields that the other methods check, so calls
 * before open or after close do nothing. Sample and transition rows share one header and are
 * flushed per row, while event rows are buffered and flushed every 20 events. A write or open
 * failure logs the error and closes both writers, which stops all further output until open runs
 * again.
 */
package com.brivozo.debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes two CSV files under logs/ only when the JVM starts with -Dbrivozo.debug=true. Per-tick
 * samples and transitions go to brivozo-debug.csv, and named events go to brivozo-events.csv.
 */
public final class BrivoZoDebugLog {
    private static final Logger LOGGER = LoggerFactory.getLogger("BrivoZo");
    /**
     * Read once at class load; Boolean.getBoolean is true only for the property value true in any
     * letter case, so setting it later has no effect.
     */
    private static final boolean ENABLED = Boolean.getBoolean("brivozo.debug");

    /**
     * Null whenever logging is off: open sets it, close resets it, and write and writeTransition
     * test it instead of ENABLED.
     */
    private static BufferedWriter writer;
    private static BufferedWriter eventWriter;
    private static Path path;
    /**
     * Baseline for the relativeNanos column, reset on each open so event times count from when the
     * files were opened.
     */
    private static long eventStartNanos;
    private static long eventSequence;
    /**
     * Counts events since the last flush; with an interval of 20, up to 19 rows can sit in the
     * buffer until the next flush or close.
     */
    private static int pendingEvents;
    private static final int EVENT_FLUSH_INTERVAL = 20;
    /**
     * Stamped into every event row, so events logged before setLoader carry UNKNOWN.
     */
    private static String loader = "UNKNOWN";

    private BrivoZoDebugLog() {
    }

    public static boolean enabled() {
        return ENABLED;
    }

    public static void open(Path gameDirectory) {
        // The writer check makes repeated calls harmless while open, whereas a call after close
        // truncates and starts both files over.
        if (!ENABLED || writer != null) {
            return;
        }

        // The event file is resolved as a sibling of this path, so both files share the logs
        // directory.
        path = gameDirectory.resolve("logs").resolve("brivozo-debug.csv");

        try {
            Files.createDirectories(path.getParent());
            writer = Files.newBufferedWriter(
                    path,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
            );
            // The text block ends with a newline, so the header is one complete line of 39 column
            // names that write fills in this exact order.
            writer.write("""
                    eventType,gameTime,dimension,biome,feetY,eyeY,localSurfaceY,depthScore,visibleSkySamples,skyClosure,skyLight,lightClosure,closedDirections,nearbyRoof,indoorConfidence,caveConfidenceTarget,currentCaveConfidence,undergroundExposure,detectedMode,activeMode,pendingMode,stabilityCounter,keepCave,caveFlagFinal,reasonCode,isInWater,isUnderWater,fluidFeet,fluidBody,fluidEyes,oceanWeight,targetOceanWeight,landWeight,oceanVolume,environmentRule,weatherRule,coreIsIndoor,coreIsDeepCave,musicGateState
                    """);
            writer.flush();
            // The counters reset along with the truncated event file, so sequence numbers start at
            // 0 in each new file.
            eventStartNanos = System.nanoTime();
            eventSequence = 0;
            pendingEvents = 0;
            eventWriter = Files.newBufferedWriter(
                    path.resolveSibling("brivozo-events.csv"),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
            );
            eventWriter.write("sequence,relativeNanos,loader,event\n");
            eventWriter.flush();
            LOGGER.info("BrivoZo debug CSV enabled at {}", path);
        } catch (IOException exception) {
            LOGGER.error("Unable to open BrivoZo debug CSV at {}", path, exception);
            // If the event file fails after the sample file opened, this also closes the sample
            // file, leaving neither writer open.
            close();
        }
    }

    public static void setLoader(String value) {
        loader = value;
    }

    public static void event(String name) {
        if (!ENABLED || eventWriter == null) {
            return;
        }

        try {
            // Sequence is post-incremented, so the first row is 0; loader and name are quoted by
            // csv, so a comma inside a name stays in one column.
            eventWriter.write(
                    eventSequence++ + "," +
                            (System.nanoTime() - eventStartNanos) + "," +
                            csv(loader) + "," +
                            csv(name) + "\n"
            );
            // Batching flushes every 20 rows limits disk writes for frequent events, and the
            // counter restarts at 0 after each flush.
            if (++pendingEvents >= EVENT_FLUSH_INTERVAL) {
                eventWriter.flush();
                pendingEvents = 0;
            }
        } catch (IOException exception) {
            LOGGER.error("Unable to write BrivoZo debug event at {}", path, exception);
            close();
        }
    }

    public static void write(
            long gameTime,
            String dimension,
            String biome,
            int feetY,
            double eyeY,
            int localSurfaceY,
            float depthScore,
            int visibleSkySamples,
            float skyClosure,
            int skyLight,
            float lightClosure,
            int closedDirections,
            boolean nearbyRoof,
            float indoorConfidence,
            float caveConfidenceTarget,
            float currentCaveConfidence,
            float undergroundExposure,
            String detectedMode,
            String activeMode,
            String pendingMode,
            int stabilityCounter,
            boolean keepCave,
            boolean caveFlagFinal,
            String reasonCode,
            boolean isInWater,
            boolean isUnderWater,
            double fluidFeet,
            boolean fluidBody,
            boolean fluidEyes,
            float oceanWeight,
            float targetOceanWeight,
            float landWeight,
            float oceanVolume,
            String environmentRule,
            String weatherRule,
            String coreIsIndoor,
            String coreIsDeepCave,
            String musicGateState
    ) {
        // No ENABLED check is needed, because only open sets writer and it returns early when
        // logging is off.
        if (writer == null) {
            return;
        }

        try {
            // Strings and gameTime go through csv and are quoted, while numbers and booleans are
            // written raw with Java's default text, so a float 0.5 appears as 0.5 and a boolean as
            // true.
            writer.write(
                    csv("SAMPLE") + "," +
                            csv(gameTime) + "," +
                            csv(dimension) + "," +
                            csv(biome) + "," +
                            feetY + "," +
                            eyeY + "," +
                            localSurfaceY + "," +
                            depthScore + "," +
                            visibleSkySamples + "," +
                            skyClosure + "," +
                            skyLight + "," +
                            lightClosure + "," +
                            closedDirections + "," +
                            nearbyRoof + "," +
                            indoorConfidence + "," +
                            caveConfidenceTarget + "," +
                            currentCaveConfidence + "," +
                            undergroundExposure + "," +
                            csv(detectedMode) + "," +
                            csv(activeMode) + "," +
                            csv(pendingMode) + "," +
                            stabilityCounter + "," +
                            keepCave + "," +
                            caveFlagFinal + "," +
                            csv(reasonCode) + "," +
                            isInWater + "," +
                            isUnderWater + "," +
                            fluidFeet + "," +
                            fluidBody + "," +
                            fluidEyes + "," +
                            oceanWeight + "," +
                            targetOceanWeight + "," +
                            landWeight + "," +
                            oceanVolume + "," +
                            csv(environmentRule) + "," +
                            csv(weatherRule) + "," +
                            csv(coreIsIndoor) + "," +
                            csv(coreIsDeepCave) + "," +
                            csv(musicGateState) + "\n"
            );
            // Flushing each sample keeps the file complete up to the last written tick even if
            // close never runs.
            writer.flush();
        } catch (IOException exception) {
            LOGGER.error("Unable to write BrivoZo debug CSV at {}", path, exception);
            close();
        }
    }

    public static void writeTransition(long gameTime, String from, String to, String reasonCode) {
        if (writer == null) {
            return;
        }

        try {
            // Empty fields keep the header's columns aligned: the from->to pair lands in the
            // detectedMode column and reasonCode in the reasonCode column, so reordering the
            // header means recounting these commas.
            writer.write(csv("TRANSITION") + "," +
                    csv(gameTime) + ",,,,,,,,,,,,,,,,," +
                    csv(from + "->" + to) +
                    ",,,,,," +
                    csv(reasonCode) +
                    ",,,,,,,,,,,,,,\n");
            writer.flush();
        } catch (IOException exception) {
            LOGGER.error("Unable to write BrivoZo debug transition at {}", path, exception);
            close();
        }
    }

    /**
     * Each writer is nulled in finally, so even a failed close leaves the class closed and later
     * writes return early; closing also flushes buffered event rows.
     */
    public static void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException exception) {
                LOGGER.error("Unable to close BrivoZo debug CSV at {}", path, exception);
            } finally {
                writer = null;
            }
        }
        if (eventWriter != null) {
            try {
                eventWriter.close();
            } catch (IOException exception) {
                LOGGER.error("Unable to close BrivoZo debug event CSV at {}", path, exception);
            } finally {
                eventWriter = null;
            }
        }
    }

    /**
     * Wraps the value in double quotes and doubles any quote inside it, so a "wet" b becomes "a
     * ""wet"" b", and a null becomes the text null.
     */
    private static String csv(Object value) {
        String text = String.valueOf(value);
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
