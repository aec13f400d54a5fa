/*
 * Runs a gesture sensing session in one of two modes, chosen by the JSON option given to
 * startNodes; removeNodes undoes it using the stored mode. Mode 4 adds one "dtwgs" node,
 * configured with up to two templates read from external storage, and forwards each polled "gsnum"
 * as MatchData JSON. Mode 1 adds "dtwgs", "accel" and "gs" nodes. The accel callback sets
 * accelReady after a run of still samples, and only then does the gs callback feed samples to
 * dtwJni. It then reports enroll progress as EnrollData JSON and saves the finished template to
 * the file chosen by the option's index. Results and errors go to the inherited callback.
 */
package com.intel.aware.csp.datalooper;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

public class DTWGestureDataLooper extends DataLooper {

    /**
     * Fields filled by Gson from the option JSON. mode picks the branch. In mode 4, classMask bit
     * 1 requests template file 0 and bit 2 requests template file 1. In mode 1, index picks the
     * file that the enrolled template is saved to.
     */
    public static class Option {
        public int mode;
        public int index;
        public int classMask;
        public int level;
    }

    /**
     * Same fields as Option plus the two template lines. startNodes fills it in mode 4, clears the
     * classMask bits whose template could not be read, and sends its JSON to the dtwgs node.
     */
    public static class OptionT {
        public int mode;
        public int index;
        public int classMask;
        public int level;
        public String template1;
        public String template2;
    }

    /**
     * Gson serializes this as {"value":{"dtwgs_enroll":...},"error":...}. onData messages carry a
     * value with the default error "none", while onError messages set only error and leave value
     * null.
     */
    public static class EnrollData {
        public EnrollDataValue value;
        public String error = "none";

        public static class EnrollDataValue {
            public String dtwgs_enroll;

            public EnrollDataValue(String enroll) {
                dtwgs_enroll = enroll;
            }
        }
    }

    /**
     * Match result sent in mode 4, shaped like EnrollData but with the key dtwgesture, which holds
     * the polled gsnum as a decimal string.
     */
    public static class MatchData {
        public MatchDataValue value;
        public String error = "none";

        public static class MatchDataValue {
            public String dtwgesture;

            public MatchDataValue(String gesture) {
                dtwgesture = gesture;
            }
        }
    }

    /**
     * Nodes created by startNodes: mode 4 uses only dtwNode and mode 1 uses all three, and
     * removeNodes removes the same set based on mode.
     */
    private DataNode dtwNode;
    private DataNode spottingNode;
    private DataNode accelNode;

    /**
     * Template file names under the user-defined-gesture directory; template indexes point into
     * this array, so only 0 and 1 are valid.
     */
    private static String[] templateFileNames = {"dtwgs_template0.txt", "dtwgs_template1.txt"};

    /**
     * Native processing handle used only in mode 1: the gs node's add and remove callbacks call
     * dtwInit and dtwClean around the dtwProcess calls made while polling.
     */
    DTWGestureJni dtwJni = new DTWGestureJni();

    /**
     * Mode from the last startNodes call, read by removeNodes to decide which nodes to remove.
     */
    private int mode;
    private OptionT templateOption;

    /**
     * Template slot taken from the option in mode 1; when enroll_cnt reaches 3 it picks which file
     * saveTemplate writes.
     */
    int enrollIndex;
    /**
     * Shared between the accel and gs callbacks. It stays false until the accel node sees more
     * than 20 consecutive still samples, then stays true for the rest of the session because only
     * startNodes resets it. gs samples are dropped while it is false.
     */
    boolean accelReady;
    /**
     * Length of the current run of in-range accel samples; any out-of-range sample sets it back to
     * 0.
     */
    int stillCount;

    /**
     * Returns only the first line of the template file, which is the hex text written by
     * saveTemplate. Returns null when storage is not mounted, the directory or file is missing, or
     * reading fails.
     */
    private String loadTemplate(int index) {
        BufferedReader reader = null;
        FileReader freader = null;
        String strLine = null;

        if(isStorageMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            File dir = new File(sdcard.getPath() + "/user-defined-gesture");
            Log.d("DTWGestureDataLooper", dir.toString());

            if(!dir.exists()) {
                Log.d("DTWGestureDataLooper", "The specified directory does not exist...");
                return null;
            }

            // An index outside 0..1 throws ArrayIndexOutOfBoundsException here, outside the try
            // block, so it reaches the caller instead of producing null.
            File file = new File(dir.toString() + "/" + templateFileNames[index]);
            if(file.isFile() && file.exists()) {
                try
                {
                    freader = new FileReader(file);
                    reader = new BufferedReader(freader);

                    strLine = reader.readLine();
                    if(strLine != null) {
                        Log.i("DTWGestureDataLooper", "line read: " + strLine);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(reader != null) {
                            reader.close();
                        }
                        if(freader != null) {
                            freader.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("DTWGestureDataLooper", "Can not open specified file");
            }
        }

        return strLine;
    }

    /**
     * Writes the first len bytes of data as one text line: four hex digits of len, then two
     * lowercase hex digits per byte, then a newline. Example: len 2 with bytes 0x0a and 0xff
     * writes "00020aff". Returns false if storage is not mounted or any step throws, true
     * otherwise.
     */
    private boolean saveTemplate(byte[] data, int len, int index) {
        BufferedWriter writer = null;
        FileWriter fwriter = null;

        if (isStorageMounted()) {
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                File dir = new File(sdcard.getPath() + "/user-defined-gesture");
                Log.d("DTWGestureDataLooper", dir.toString());

                // mkdirs creates the whole path and its result is not checked, so a failure only
                // shows when FileWriter opens the file.
                if(!dir.exists()) {
                    Log.d("DTWGestureDataLooper", "make dir ...");
                    dir.mkdirs();
                }

                File file = new File(dir.toString() + "/" + templateFileNames[index]);
                if(!file.exists()) {
                    file.createNewFile();

                    file = new File(dir.toString() + "/" + templateFileNames[index]);
                }

                // FileWriter without append mode truncates the file, so a new enrollment replaces
                // the earlier template in that slot.
                fwriter = new FileWriter(file);

                writer = new BufferedWriter(fwriter);
                StringBuilder builder = new StringBuilder(len * 2 + 4);
                // Four hex digits hold len up to 65535; e.g. len 300 becomes "012c".
                builder.append(String.format("%04x", len));
                for (int i = 0; i < len; i++) {
                    // Formatting a byte with %x treats it as unsigned, so -1 prints as "ff" and
                    // every byte takes exactly two digits.
                    builder.append(String.format("%02x", data[i]));
                }
                builder.append("\n");
                writer.write(builder.toString(), 0, builder.length());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if(writer != null) {
                        writer.close();
                    }
                    if(fwriter != null) {
                        fwriter.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returned after the finally block has run; an exception while closing is only printed
            // and does not change this result.
            return true;
        }

        return false;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED, the state that loadTemplate and
     * saveTemplate both need before touching files.
     */
    private static boolean isStorageMounted() {
        boolean result = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        } else {
            Log.d("DTWGestureDataLooper", "Can not read/write the storage media");
        }

        return result;
    }

    /**
     * Parses the option, records the mode, then creates, configures and adds the nodes for mode 4
     * or mode 1. Any other mode, or any node that cannot be created, throws, and DataLooper.start
     * wraps that exception.
     */
    @Override
    protected final void startNodes(final DataPoller poller, String option) throws Exception {
        accelReady = false;

        // fromJson yields null when the option holds no JSON value, and that case is turned into
        // an exception here.
        Option op = getGson().fromJson(option, Option.class);
        if(op == null) {
            throw new Exception("option fromJson failed");
        }

        // Stored before any node is created, so removeNodes follows the branch taken even if a
        // later step throws.
        mode = op.mode;

        if(op.mode == 4) {
            // In mode 4 this is the only node, so its add and remove callbacks also report
            // onStarted and onStopped.
            dtwNode = createNode("dtwgs", 40, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                    getCallback().onStarted(asLooper());
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                    getCallback().onStopped(asLooper());
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }
                        // Reads the record named dtwgs_data from the node's descriptor; a missing
                        // fd, map or gsnum throws and is rewrapped below.
                        Map map = node.mapFromFd(fd, "dtwgs_data");
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }

                        Integer gs_num = (Integer) map.get("gsnum");
                        if(gs_num == null) {
                            throw new Exception("gsnum is null from map");
                        }

                        DTWGestureDataLooper.MatchData matchData = new DTWGestureDataLooper.MatchData();
                        // gsnum becomes the value as a decimal string; e.g. 2 is sent as
                        // {"value":{"dtwgesture":"2"},"error":"none"}.
                        DTWGestureDataLooper.MatchData.MatchDataValue matchDataValue = new DTWGestureDataLooper.MatchData.MatchDataValue(Integer.toString(gs_num));
                        matchData.value = matchDataValue;
                        final String data = getGson().toJson(matchData);
                        getCallback().onData(asLooper(), data);
                    }catch (Exception e) {
                        // Every failure is rethrown wrapped in a new Exception, leaving the
                        // handling to the caller of onNodePolled.
                        throw new Exception(e);
                    }
                }

                @Override
                public void onError(DataNode node, String reason) {
                    try {
                        // Only error is set, so value stays null, and Gson leaves null fields out
                        // of the JSON by default.
                        MatchData matchData = new MatchData();
                        matchData.error = "Error in Reading Thread of DTWGS Match: " + reason;
                        final String data = getGson().toJson(matchData);
                        getCallback().onError(asLooper(), data);
                        return;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if(dtwNode == null) {
                throw new Exception("Failed to create DataNode DTWGS");
            }

            // Copies the parsed option so the template strings can be added before the whole
            // object is serialized for the node.
            templateOption = new DTWGestureDataLooper.OptionT();
            templateOption.mode = op.mode;
            templateOption.index = op.index;
            templateOption.classMask = op.classMask;
            templateOption.level = op.level;
            templateOption.template1 = null;
            templateOption.template2 = null;

            // Bit 1 of classMask asks for template 0 and bit 2 for template 1; a missing or
            // unreadable file is only logged here.
            if((op.classMask & 1) != 0)
            {
                String strTemplate1 = loadTemplate(0);
                if (strTemplate1 != null) {
                    templateOption.template1 = strTemplate1;
                }
                else {
                    Log.d("DTWGestureDataLooper", "null returned by loadTemplate 0");
                }
            }
            if((op.classMask & 2) != 0) {
                String strTemplate2 = loadTemplate(1);
                if (strTemplate2 != null) {
                    templateOption.template2 = strTemplate2;
                }
                else {
                    Log.d("DTWGestureDataLooper", "null returned by loadTemplate 1");
                }
            }

            // Clears the mask bit of each template that did not load, so the node is not told to
            // use an absent template. Example: classMask 3 with only template 1 loaded becomes 2.
            if (templateOption.template1 == null) {
                templateOption.classMask &= ~1;
            }

            if (templateOption.template2 == null) {
                templateOption.classMask &= ~2;
            }

            // Also covers a classMask with neither bit set, since then no template is loaded.
            if (templateOption.template1 == null && templateOption.template2 == null) {
                throw new Exception("No template chosen");
            }

            String templateStr1 = getGson().toJson(templateOption);
            // The node receives the JSON of templateOption rather than the original option string.
            dtwNode.configFromOption(templateStr1);

            poller.addNode(dtwNode);
        } else if(op.mode == 1) {
            enrollIndex = op.index;

            // In mode 1 this node's callbacks only start and stop it. Its polls and errors are
            // ignored, and onStarted and onStopped come from the gs node instead.
            dtwNode = createNode("dtwgs", 40, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                }

                @Override
                public void onError(DataNode node, String reason) {
                }
            });
            if(dtwNode == null) {
                throw new Exception("Failed to create DataNode DTWGS");
            }

            // Reset on every start, so a new enroll session waits for a fresh still period.
            accelReady = false;
            stillCount = 0;
            accelNode = createNode("accel", 0, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }
                        Map map = node.mapFromFd(fd, "accel_data");
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }
                        Integer DataX = (Integer) map.get("x");
                        if (DataX == null) {
                            throw new Exception("x is null from map");
                        }
                        Integer DataY = (Integer) map.get("y");
                        if (DataY == null) {
                            throw new Exception("y is null from map");
                        }
                        Integer DataZ = (Integer) map.get("z");
                        if (DataZ == null) {
                            throw new Exception("z is null from map");
                        }

                        if (!accelReady) {
                            // count consecutive samples with the device lying flat and still
                            int magnitude = (int) Math.sqrt(DataX * DataX + DataY * DataY + DataZ * DataZ);
                            // A sample counts as still when x and y are each within -150..150, z
                            // is 700..1300 and the vector length is 700..1300. Example: (0, 0,
                            // 1000) has length 1000 and counts, while (200, 0, 1000) resets the
                            // run.
                            if(magnitude <= 1300 && magnitude >= 700 && DataX <= 150 && DataX >= -150 && DataY <= 150 && DataY >= -150 && DataZ >= 700 && DataZ <= 1300) {
                                stillCount++;
                            } else {
                                stillCount = 0;
                            }

                            // More than 20 means the 21st consecutive still sample sends "ready"
                            // once; after that, accel samples are still read but no longer
                            // checked.
                            if(stillCount > 20) {
                                accelReady = true;
                                stillCount = 0;

                                DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue("ready");
                                enrollData.value = enrollDataValue;
                                final String data = getGson().toJson(enrollData);
                                getCallback().onData(asLooper(), data);
                                Log.i("DTWGestureDataLooper", "dtwgs acc ready polled");
                            }
                        }
                    } catch (Exception e) {
                        throw new Exception(e);
                    }
                }

                // Reports failures of accel reading with the same EnrollData error shape that the
                // gs node uses.
                @Override
                public void onError(DataNode node, String reason) {
                    try {
                        EnrollData enrollData = new EnrollData();
                        enrollData.error = "Error in Reading Thread of DTWGS acc enroll: " + reason;
                        final String data = getGson().toJson(enrollData);
                        getCallback().onError(asLooper(), data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (accelNode == null) {
                throw new Exception("Failed to create DataNode Accel");
            }

            // The gs node owns the native session: dtwInit runs before it starts and dtwClean
            // after it stops, and in mode 1 only this node reports onStarted and onStopped.
            spottingNode = createNode("gs", 15, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    dtwJni.dtwInit();
                    node.start();
                    getCallback().onStarted(asLooper());
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                    dtwJni.dtwClean();
                    getCallback().onStopped(asLooper());
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }

                        Map map = node.mapFromFd(fd, "gs_data");
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }

                        // Samples polled before accelReady are read from the descriptor but
                        // discarded, so enrollment begins only after the "ready" message.
                        if (accelReady) {
                            int[] PreParam = (int[]) map.get("sample");
                            if (PreParam == null) {
                                throw new Exception("sample is null from map");
                            }

                            // Each int is narrowed to short, which keeps its low 16 bits; e.g.
                            // 40000 becomes -25536.
                            short[] sampleData = new short[PreParam.length];
                            for (int i = 0; i < PreParam.length; i++) {
                                sampleData[i] = (short) PreParam[i];
                            }
                            DTWGSData dtwgsData = dtwJni.dtwProcess(sampleData, sampleData.length);

                            // enroll_flag 0 reports progress: counts 1 and 2 are sent as their
                            // digits, count 3 saves buf and sends "success" or "fail", and any
                            // other count sends "ignore". Flags 1 and 2 send "small_force" and
                            // "unlike", and any other flag sends nothing.
                            if (dtwgsData.enroll_flag == 0) {
                                if (dtwgsData.enroll_cnt < 3 && dtwgsData.enroll_cnt > 0) {
                                    DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                    DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue(Integer.toString(dtwgsData.enroll_cnt));
                                    enrollData.value = enrollDataValue;
                                    final String data = getGson().toJson(enrollData);
                                    getCallback().onData(asLooper(), data);
                                    Log.i("DTWGestureDataLooper", "enroll count polled");
                                } else if (dtwgsData.enroll_cnt == 3) {
                                    // Writes the first size bytes of the returned buf to the
                                    // template file selected by enrollIndex.
                                    boolean bStatus = saveTemplate(dtwgsData.buf, dtwgsData.size, enrollIndex);
                                    if (bStatus) {
                                        DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                        DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue("success");
                                        enrollData.value = enrollDataValue;
                                        final String data = getGson().toJson(enrollData);
                                        getCallback().onData(asLooper(), data);
                                    } else {
                                        Log.d("DTWGestureDataLooper", "create template failed");
                                        DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                        DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue("fail");
                                        enrollData.value = enrollDataValue;
                                        final String data = getGson().toJson(enrollData);
                                        getCallback().onData(asLooper(), data);
                                    }
                                } else {
                                    DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                    DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue("ignore");
                                    enrollData.value = enrollDataValue;
                                    final String data = getGson().toJson(enrollData);
                                    getCallback().onData(asLooper(), data);
                                    Log.i("DTWGestureDataLooper", "enroll ignore polled");
                                }
                            } else if (dtwgsData.enroll_flag == 1) {
                                DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue("small_force");
                                enrollData.value = enrollDataValue;
                                final String data = getGson().toJson(enrollData);
                                getCallback().onData(asLooper(), data);
                                Log.i("DTWGestureDataLooper", "enroll excep small force polled");
                            } else if (dtwgsData.enroll_flag == 2) {
                                DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                                DTWGestureDataLooper.EnrollData.EnrollDataValue enrollDataValue = new DTWGestureDataLooper.EnrollData.EnrollDataValue("unlike");
                                enrollData.value = enrollDataValue;
                                final String data = getGson().toJson(enrollData);
                                getCallback().onData(asLooper(), data);
                                Log.i("DTWGestureDataLooper", "enroll excep unlike polled");
                            }
                        }
                    } catch (Exception e) {
                        throw new Exception(e);
                    }
                }

                @Override
                public void onError(DataNode node, String reason) {
                    try {
                        DTWGestureDataLooper.EnrollData enrollData = new DTWGestureDataLooper.EnrollData();
                        enrollData.error = "Error in Reading Thread of DTWGS GS in enroll: " + reason;
                        final String data = getGson().toJson(enrollData);
                        getCallback().onError(asLooper(), data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (spottingNode == null) {
                throw new Exception("Failed to create DataNode Spotting");
            }

            // Reached only if all three nodes were created, since each null check above throws
            // first. dtwNode gets the raw option string here, while mode 4 sends the serialized
            // templateOption. Nodes are then added in the order dtw, accel, gs.
            dtwNode.config(1, 0, option, 0);
            poller.addNode(dtwNode);

            accelNode.config(10, 0, null, 0);
            poller.addNode(accelNode);

            spottingNode.config(1, 0, null, 0);
            poller.addNode(spottingNode);
        } else {
            Log.e("DTWGestureDataLooper", "Unsupported operation mode");
            throw new Exception("Unsupported operation mode");
        }
    }

    /**
     * Removes the nodes that were added for the stored mode; for any other mode value nothing is
     * removed.
     */
    @Override
    protected final void removeNodes(DataPoller poller) {
        if(mode == 4) {
            poller.removeNode(dtwNode);
        } else if(mode == 1) {
            poller.removeNode(dtwNode);
            poller.removeNode(accelNode);
            poller.removeNode(spottingNode);
        }
    }
}
