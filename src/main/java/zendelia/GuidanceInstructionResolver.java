/*
 * Turns one navigation step into guidance output by matching it against a rule tree held in
 * rootElement, which setRootElement must install before any lookup. buildRoute and getImageId each
 * take the step's turn code and its turn and stack byte patterns from the Navigator, pick the
 * best-scoring "instruction" element in a named "section", and then either pass its children to a
 * RouteTextBuilder or search it for an "image" id. applyRule evaluates one conditional or sound
 * element for a builder and hands the children that pass on through applyChildren, at the same or
 * a shifted step index. Navigator failures arrive as MapRuntimeException, which most helpers turn
 * into false, null or -1.
 */
package zendelia;

import java.util.Enumeration;

public final class GuidanceInstructionResolver {

    /**
     * Byte patterns that turnBytesFor returns for each turn code. They are encoded with the
     * platform default charset, as are the navigator strings in getTurnBytes and getStackBytes, so
     * the two sides are compared in the same encoding.
     */
    private static final byte[] continueToken = "continue".getBytes();
    private static final byte[] showTurnToken = "show-turn".getBytes();
    private static final byte[] prepareToken = "prepare".getBytes();
    private static final byte[] turnToken = "turn".getBytes();
    private static final byte[] pastTurnToken = "past-turn".getBytes();
    private static final byte[] recalcToken = "recalc".getBytes();
    private static final byte[] softRecalcToken = "soft-recalc".getBytes();
    private static final byte[] recalcConfirmToken = "recalc-confirm".getBytes();
    private static final byte[] recalcTrafficToken = "recalc-traffic".getBytes();
    private static final byte[] trafficCongestionToken = "traffic-congestion".getBytes();
    private static final byte[] trafficIncidentToken = "traffic-incident".getBytes();
    private static final byte[] trafficAlertToken = "traffic-alert".getBytes();
    private static final byte[] trafficDelayToken = "traffic-delay".getBytes();
    private static final byte[] calcToken = "calc".getBytes();

    /**
     * Root of the rule tree. It is null until setRootElement runs, and findSection dereferences
     * it, so buildRoute fails on a resolver that has no root.
     */
    private TreeNode rootElement;

    /**
     * Returns the first "image" element reached by scanning the instruction's children in order.
     * Only the two traffic-side branches are entered; every other non-image element is skipped
     * without looking inside it. It returns null as soon as the level being scanned runs out of
     * children.
     */
    private TreeNode findImageElement(int stepIndex, TreeNode parent, Navigator navigator) {
        TreeNode nearestAncestor = parent;

        while (nearestAncestor != null) {
            Enumeration children = nearestAncestor.getChildren();

            while (true) {
                if (!children.hasMoreElements()) {
                    return null;
                }

                // The cursor is reused as the current child, so each break below makes the outer
                // loop enumerate that child's own children.
                nearestAncestor = (TreeNode) children.nextElement();

                if (nearestAncestor.getName().equals("image")) {
                    return nearestAncestor;
                }

                // Descend into the traffic-side branch that applies to this step.
                if (nearestAncestor.getName().equals("if-left-side-traffic")) {
                    // Entering the left branch abandons the siblings that follow it, so an image
                    // placed after the branch is never reached from here. When isPassed is true
                    // the branch is skipped.
                    if (!navigator.isPassed(stepIndex)) {
                        break;
                    }

                    continue;
                }

                // The right branch is entered only when isPassed is true. Otherwise it is skipped
                // like any other element that is not an image.
                if ((nearestAncestor.getName().equals("if-right-side-traffic"))
                        && navigator.isPassed(stepIndex)) {
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Scores each "instruction" child against the step and keeps the one with the highest turn
     * score plus stack score. Because the comparison is strict, a later element with an equal
     * total does not replace an earlier one. Returns null when no instruction passes all three
     * checks.
     */
    private TreeNode findInstructionElement(TreeNode parent, int turnCode, byte[] turnBytes, byte[] stackBytes) {
        Enumeration children = parent.getChildren();
        int bestScore = 0;
        TreeNode bestMatch = null;

        while (children.hasMoreElements()) {
            TreeNode current = (TreeNode) children.nextElement();

            if (current == null) {
                continue;
            }

            if (!("instruction".equals(current.getName()))) {
                continue;
            }

            byte[] turnField = FieldCodec.readBytes(current, "turn");

            // An empty attribute is passed to findPattern as null rather than as a zero-length
            // array.
            if (turnField.length <= 0) {
                turnField = null;
            }

            // A score of 0 means the turn attribute does not match, and the element is dropped.
            int turnPatternScore = FormatUtil.findPattern(turnField, turnBytes);

            if (turnPatternScore == 0) {
                continue;
            }

            // A non-empty "pos" attribute limits the element to turn codes whose token it matches.
            // If turnBytesFor has no token for the code (code 10, for example), every element that
            // has a pos is rejected. An absent or empty pos accepts any code.
            byte[] posField = FieldCodec.readBytes(current, "pos");
            byte[] posBytes = turnBytesFor(turnCode);

            if ((posField != null) && (posField.length > 0) && ((posBytes == null) || (FormatUtil.findPattern(posField,
                    posBytes) == 0))) {
                continue;
            }

            byte[] stackField = FieldCodec.readBytes(current, "stacknext");

            if (stackField.length <= 0) {
                stackField = null;
            }

            // A stack score of 0 also rejects the element, through the test below.
            int stackPatternScore = FormatUtil.findPattern(stackField, stackBytes);

            // Keep the instruction with the highest combined match score.
            if ((turnPatternScore != 0) && (stackPatternScore != 0)
                    && ((turnPatternScore + stackPatternScore) > bestScore)) {
                bestScore = turnPatternScore + stackPatternScore;
                bestMatch = current;
            }

            // Stops scanning at a total of 6 or more. For example, a turn score of 3 plus a stack
            // score of 3 ends the search at that element, even if later siblings could score
            // higher.
            if (bestScore >= 6) {
                break;
            }
        }

        return bestMatch;
    }

    /**
     * Compares the boolean states behind two names. For example, "unnamed" against "navigating" is
     * true when isUnnamed(stepIndex) equals isNavigating(). Any other name throws inside
     * getNameState, and the result is then false.
     */
    private boolean matchesNameState(int stepIndex, String leftValue, String rightValue, Navigator navigator) {
        boolean same = false;

        try {
            same = getNameState(navigator, leftValue, stepIndex) == getNameState(navigator, rightValue, stepIndex);
        } catch (MapRuntimeException ignored) {
        }

        return same;
    }

    /**
     * Maps "start" and "destination" to the navigator's Business objects and maps any other name
     * to null before comparing.
     */
    private static boolean matchesEndpoints(String leftValue, String rightValue, Navigator navigator) {
        boolean same = false;

        try {
            Business l;

            if (leftValue.equals("start")) {
                l = navigator.getStart();
            } else if (leftValue.equals("destination")) {
                l = navigator.getDestination();
            } else {
                l = null;
            }

            Business r;

            if (rightValue.equals("start")) {
                r = navigator.getStart();
            } else if (rightValue.equals("destination")) {
                r = navigator.getDestination();
            } else {
                r = null;
            }

            // Two null sides count as equal. So "start" against an unknown name is true whenever
            // the start is null, and false when only one side is null.
            if ((l == null) && (r == null)) {
                same = true;
            } else if ((l != null) && (r != null)) {
                same = l.equals(r);
            }
        } catch (MapRuntimeException ignored) {
        }

        return same;
    }

    /**
     * Supports exactly two names. Any other name throws, and callers report that as a failed
     * comparison.
     */
    private static boolean getNameState(Navigator navigator, String name, int stepIndex)
            throws MapRuntimeException {
        boolean result;

        if (name.equals("unnamed")) {
            result = navigator.isUnnamed(stepIndex);
        } else if (name.equals("navigating")) {
            result = navigator.isNavigating();
        } else {
            throw new MapRuntimeException("invalid name");
        }

        return result;
    }

    /**
     * Evaluates an "if-equal" or "if-not-equal" node by reading names from its "s1" and "s2"
     * attributes and comparing the values they name.
     */
    private boolean checkCondition(TreeNode node, int stepIndex, Navigator navigator) {
        String leftName = FieldCodec.readString(node, "s1");
        String rightName = FieldCodec.readString(node, "s2");
        boolean result;

        // The left name chooses the comparison family, and the right name is then looked up in
        // that same family. The right side may therefore use names the left cannot: s1="dist" with
        // s2="maxdist" compares the step distance with the maximum distance. A right name from a
        // different family throws and yields false.
        if (!leftName.equals("dist") && !leftName.equals("mdist") && !leftName.equals("tripdist")) {
            if (leftName.equals("triptime") || leftName.equals("navpos")) {
                result = matchesTimeValues(stepIndex, leftName, rightName, navigator);
            } else if (leftName.equals("cardinal") || leftName.equals("oname") || leftName.equals("dname")
                    || leftName.equals("aname") || leftName.equals("tcode") || leftName.equals("scode")) {
                result = matchesStrings(stepIndex, leftName, rightName, navigator);
            } else if (leftName.equals("start") || leftName.equals("destination")) {
                result = matchesEndpoints(leftName, rightName, navigator);
            } else if (leftName.equals("unnamed")) {
                result = matchesNameState(stepIndex, leftName, rightName, navigator);
            } else {
                // An unsupported left name is false here, so an "if-not-equal" with that name
                // always runs its children.
                result = false;
            }
        } else {
            result = matchesDistances(stepIndex, leftName, rightName, navigator);
        }

        return result;
    }

    /**
     * Returns the navigator's turn code for the step as bytes, or null when reading it fails. Null
     * is also returned for the excluded turn codes, so they never match a turn pattern.
     */
    private static byte[] getTurnBytes(Navigator navigator, int stepIndex) {
        int turnCode = -1;

        try {
            turnCode = navigator.getNavPosition(stepIndex);
        } catch (MapRuntimeException ignored) {
        }

        byte[] result = null;

        try {
            // The excluded codes are the ones turnBytesFor maps to the recalc, soft-recalc,
            // recalc-confirm, recalc-traffic, traffic-alert, traffic-delay and calc tokens. A
            // failed position read leaves -1, which is not excluded, so the turn code is still
            // read.
            if ((turnCode != 5) && (turnCode != 6) && (turnCode != 7) && (turnCode != 14) && (turnCode != 12)
                    && (turnCode != 13) && (turnCode != 8)) {
                result = navigator.getTurnCode(stepIndex).getBytes();
            }
        } catch (MapRuntimeException ignored) {
        }

        return result;
    }

    /**
     * Returns the first direct child of the root that is a "section" whose "name" attribute equals
     * the argument, or null if none is found. Sections nested deeper are not searched.
     */
    private TreeNode findSection(String name) {
        Enumeration children = rootElement.getChildren();
        TreeNode section = null;

        while (children.hasMoreElements()) {
            TreeNode current = (TreeNode) children.nextElement();

            if (!current.getName().equals("section")) {
                continue;
            }

            if (!FieldCodec.readString(current, "name").equals(name)) {
                continue;
            }

            section = current;
            break;
        }

        return section;
    }

    /**
     * Reads one of six named distances; "tripdist" is the trip's remaining distance, as
     * "tripremaindist". Any other name throws, and the callers turn that into false.
     */
    private static double getDistance(Navigator navigator, String name, int stepIndex)
            throws MapRuntimeException {
        double result;

        if (name.equals("dist")) {
            result = navigator.getDistance(stepIndex);
        } else if (name.equals("mdist")) {
            result = navigator.getManeuverDistance(stepIndex);
        } else if (name.equals("maxdist")) {
            result = navigator.getMaxDistance();
        } else if (name.equals("aheaddist")) {
            result = navigator.getAheadDistance(stepIndex);
        } else if (name.equals("tripremaindist") || name.equals("tripdist")) {
            result = navigator.getTripRemainingDistance();
        } else if (name.equals("stackdist")) {
            result = navigator.getStackDistance();
        } else {
            throw new MapRuntimeException("invalid name");
        }

        return result;
    }

    /**
     * Gives each child, in order, to builder.processElement, together with this resolver and the
     * unchanged flags and step index. The third and fifth arguments receive exceptionVoice and
     * scaleTenUi from applyRule, so "if-lookahead" tests the exceptionVoice flag.
     */
    private void applyChildren(TreeNode parent, RouteTextBuilder builder, boolean lookahead, int stepIndex,
            boolean unnamed, Navigator navigator) {
        Enumeration children = parent.getChildren();

        while (children.hasMoreElements()) {
            TreeNode current = (TreeNode) children.nextElement();
            builder.processElement(current, builder, lookahead, stepIndex, unnamed, navigator, this);
        }
    }

    /**
     * The two distances are compared with exact double equality, so values that differ only by
     * rounding count as unequal. An invalid name on either side gives false.
     */
    private boolean matchesDistances(int stepIndex, String leftName, String rightName, Navigator navigator) {
        boolean same = false;

        try {
            same = getDistance(navigator, leftName, stepIndex) == getDistance(navigator, rightName, stepIndex);
        } catch (MapRuntimeException ignored) {
        }

        return same;
    }

    /**
     * Same exclusion rule as getTurnBytes, applied to the stack code. So "if-not-stack" runs its
     * children for the excluded turn codes even when the navigator has a stack code.
     */
    private static byte[] getStackBytes(Navigator navigator, int stepIndex) {
        int turnCode = -1;

        try {
            turnCode = navigator.getNavPosition(stepIndex);
        } catch (MapRuntimeException ignored) {
        }

        byte[] result = null;

        try {
            if ((turnCode != 5) && (turnCode != 6) && (turnCode != 7) && (turnCode != 14) && (turnCode != 12)
                    && (turnCode != 13) && (turnCode != 8)) {
                result = navigator.getStackCode(stepIndex).getBytes();
            }
        } catch (MapRuntimeException ignored) {
        }

        return result;
    }

    /**
     * Maps a turn code to its token. For example, 3 gives "turn" and 9 gives "traffic-congestion".
     */
    private static byte[] turnBytesFor(int turnCode) {
        byte[] result = null;

        switch (turnCode) {
            case 0:
                result = continueToken;
                break;
            case 1:
                result = showTurnToken;
                break;
            case 2:
                result = prepareToken;
                break;
            case 3:
                result = turnToken;
                break;
            case 4:
                result = pastTurnToken;
                break;
            case 5:
                result = recalcToken;
                break;
            case 6:
                result = softRecalcToken;
                break;
            case 7:
                result = recalcConfirmToken;
                break;
            case 8:
                result = recalcTrafficToken;
                break;
            case 9:
                result = trafficCongestionToken;
                break;
            case 11:
                result = trafficIncidentToken;
                break;
            case 12:
                result = trafficAlertToken;
                break;
            case 13:
                result = trafficDelayToken;
                break;
            case 14:
                result = calcToken;
                break;
            // Code 10, -1 and any code outside 0 to 14 have no token.
            default:
                result = null;
        }

        return result;
    }

    /**
     * Reads the step's position code and never returns -1.
     */
    private static int getTurnCode(Navigator navigator, int stepIndex) {
        int result = -1;

        try {
            result = navigator.getNavPosition(stepIndex);
        } catch (MapRuntimeException ignored) {
        }

        // A failed read and a real -1 both become 0, so they select the "continue" token in
        // turnBytesFor.
        if (result == -1) {
            result = 0;
        }

        return result;
    }

    /**
     * Reads numeric values as long. checkCondition routes only "triptime" and "navpos" here as
     * left names, so "step", "totalsteps" and "tripremaintime" are reachable only as the right
     * name.
     */
    private static long getTimeValue(Navigator navigator, String name, int stepIndex) throws MapRuntimeException {
        long result;

        if (name.equals("triptime")) {
            result = navigator.getTripTime();
        } else if (name.equals("navpos")) {
            result = navigator.getNavPosition(stepIndex);
        } else if (name.equals("step")) {
            result = navigator.getStep(stepIndex);
        } else if (name.equals("totalsteps")) {
            result = navigator.getTotalSteps(stepIndex);
        } else if (name.equals("tripremaintime")) {
            result = navigator.getTripRemainingTime();
        } else {
            throw new MapRuntimeException("invalid name");
        }

        return result;
    }

    private boolean matchesTimeValues(int stepIndex, String leftName, String rightName, Navigator navigator) {
        boolean same = false;

        try {
            same = getTimeValue(navigator, leftName, stepIndex) == getTimeValue(navigator, rightName, stepIndex);
        } catch (MapRuntimeException ignored) {
        }

        return same;
    }

    /**
     * Advances from stepIndex while isUnnamed stays true and returns the first named index. For
     * example, with steps 4 and 5 unnamed and step 6 named, a start at 4 gives 6. A start that is
     * already named is returned unchanged.
     */
    private static int skipUnnamed(Navigator navigator, int stepIndex) {
        int nextIndex;

        try {
            for (nextIndex = stepIndex; navigator.isUnnamed(nextIndex); nextIndex++) {
            }
        } catch (MapRuntimeException ignored) {
            // Any failing isUnnamed call makes the whole result -1, even if some steps were
            // already passed.
            nextIndex = -1;
        }

        return nextIndex;
    }

    /**
     * Reads string values for eight names. "dname-base" and "aname-base" are not accepted as left
     * names by checkCondition, so they can only appear as the right name.
     */
    private static String getStringValue(Navigator navigator, String name, int stepIndex) throws MapRuntimeException {
        String result;

        if (name.equals("cardinal")) {
            result = navigator.getCardinal(stepIndex);
        } else if (name.equals("oname")) {
            result = navigator.getOriginName(stepIndex);
        } else if (name.equals("dname")) {
            result = navigator.getDestinationName(stepIndex);
        } else if (name.equals("dname-base")) {
            result = navigator.getDestinationNameBase(stepIndex);
        } else if (name.equals("aname")) {
            result = navigator.getArrivalName(stepIndex);
        } else if (name.equals("aname-base")) {
            result = navigator.getArrivalNameBase(stepIndex);
        } else if (name.equals("tcode")) {
            result = navigator.getTurnCode(stepIndex);
        } else if (name.equals("scode")) {
            result = navigator.getStackCode(stepIndex);
        } else {
            throw new MapRuntimeException("invalid name");
        }

        return result;
    }

    /**
     * Compares the two strings with equals, so case and spacing must match exactly. An invalid
     * name on either side gives false.
     */
    private boolean matchesStrings(int stepIndex, String leftName, String rightName, Navigator navigator) {
        boolean same = false;

        try {
            same = getStringValue(navigator, leftName, stepIndex).equals(getStringValue(navigator, rightName,
                    stepIndex));
        } catch (MapRuntimeException ignored) {
        }

        return same;
    }

    /**
     * Adds the distance of each step from stepIndex through the next named step found by
     * skipUnnamed. For example, with stepIndex 4 and a next named step of 6, the total is d4 + d5
     * + d6. A failure in the first getDistance call propagates to the caller.
     */
    private double sumDistances(Navigator navigator, int stepIndex) throws MapRuntimeException {
        double total = navigator.getDistance(stepIndex);
        int nextIndex = skipUnnamed(navigator, stepIndex);
        int current = stepIndex + 1;

        // When skipUnnamed returns -1 or stepIndex itself, the loop does not run and only the
        // first distance is returned.
        while (current <= nextIndex) {
            try {
                total += navigator.getDistance(current);
            } catch (MapRuntimeException ignored) {
                // A failing step ends the sum, and the partial total is kept.
                break;
            }

            current += 1;
        }

        return total;
    }

    /**
     * Selects the best instruction in the "image" section, then returns the "id" of the image
     * element findImageElement reaches in it. Each missing stage gives null, and any exception is
     * logged and also gives null, so callers only ever see null or an id.
     */
    public final String getImageId(int stepIndex, boolean scaleTenUi, Navigator navigator) {
        String result;

        try {
            int turnCode = getTurnCode(navigator, stepIndex);
            byte[] turnBytes = getTurnBytes(navigator, stepIndex);
            byte[] stackBytes = getStackBytes(navigator, stepIndex);
            TreeNode section = findSection("image");

            if (section == null) {
                result = null;
            } else {
                TreeNode instructionNode = findInstructionElement(section, turnCode, turnBytes, stackBytes);

                if (instructionNode == null) {
                    result = null;
                } else {
                    TreeNode imageNode = findImageElement(stepIndex, instructionNode, navigator);

                    result = imageNode == null ? null : FieldCodec.readStringOrEmpty(imageNode, "id");
                }
            }
        } catch (Exception e) {
            DebugLog.logMessage(e.getMessage(), 1024L, (byte) 4);
            result = null;
        }

        return result;
    }

    /**
     * Runs the same instruction selection against the named section and builds its children into
     * formatted segments. Returns null when the section or a matching instruction is missing.
     * Unlike getImageId, it does not catch exceptions here.
     */
    public final FormattedTextList buildRoute(int stepIndex, boolean exceptionVoice, boolean scaleTenUi,
            String sectionName, Navigator navigator) {
        int turnCode = getTurnCode(navigator, stepIndex);
        byte[] turnBytes = getTurnBytes(navigator, stepIndex);
        byte[] stackBytes = getStackBytes(navigator, stepIndex);
        TreeNode section = findSection(sectionName);

        if (section == null) {
            return null;
        }

        TreeNode instructionNode = findInstructionElement(section, turnCode, turnBytes, stackBytes);

        if (instructionNode == null) {
            return null;
        }

        RouteTextBuilder result = new RouteTextBuilder();
        applyChildren(instructionNode, result, exceptionVoice, stepIndex, scaleTenUi, navigator);
        return result.getSegments();
    }

    /**
     * Evaluates one rule element by name. Its children run at stepIndex, or at another step index
     * where the rule says so, only when its condition holds. Element names not listed below do
     * nothing. A MapRuntimeException from any branch stops the rule.
     */
    public final void applyRule(TreeNode ruleNode, RouteTextBuilder builder, boolean exceptionVoice, int stepIndex,
            boolean scaleTenUi, Navigator navigator) {
        try {
            if (ruleNode.getName().equals("if")) {
                byte[] turnBytes = getTurnBytes(navigator, stepIndex);
                byte[] stackBytes = getStackBytes(navigator, stepIndex);
                // Reads the following step's turn bytes for the "next" filter. For example,
                // stepIndex 4 checks step 5, while stepIndex -3 checks step 0.
                byte[] nextTurnBytes = getTurnBytes(navigator, stepIndex == -3 ? 0 : stepIndex + 1);
                byte[] turnFilter = FieldCodec.readBytes(ruleNode, "turn");
                byte[] stackFilter = FieldCodec.readBytes(ruleNode, "stacknext");
                byte[] nextFilter = FieldCodec.readBytes(ruleNode, "next");

                if (turnFilter.length <= 0) {
                    turnFilter = null;
                }

                // All three filters must score non-zero. The first one that fails returns without
                // running any children.
                if (FormatUtil.findPattern(turnFilter, turnBytes) == 0) {
                    return;
                }

                if (stackFilter.length <= 0) {
                    stackFilter = null;
                }

                if (FormatUtil.findPattern(stackFilter, stackBytes) == 0) {
                    return;
                }

                if (nextFilter.length <= 0) {
                    nextFilter = null;
                }

                if (FormatUtil.findPattern(nextFilter, nextTurnBytes) == 0) {
                    return;
                }

                applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                return;
            }

            // The start-name and destination-name rules run their children only when the Business
            // exists and its name is non-empty.
            if (ruleNode.getName().equals("if-start-name")) {
                Business a = navigator.getStart();

                if (a != null) {
                    String name = a.getName();

                    if ((name != null) && (name.length() > 0)) {
                        applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                    }
                }

                return;
            }

            // The phone rules test only the first phone number and require it to be non-empty.
            if (ruleNode.getName().equals("if-start-phonenum")) {
                Business a = navigator.getStart();

                if ((a != null) && (a.getPhoneNumberCount() > 0)
                        && (a.getPhoneNumber(0).getNumber().length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-destination-name")) {
                Business b = navigator.getDestination();

                if (b != null) {
                    String name = b.getName();

                    if ((name != null) && (name.length() > 0)) {
                        applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                    }
                }

                return;
            }

            if (ruleNode.getName().equals("if-destination-phonenum")) {
                Business b = navigator.getDestination();

                if ((b != null) && (b.getPhoneNumberCount() > 0)
                        && (b.getPhoneNumber(0).getNumber().length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // These step-name rules require a non-null, non-empty name for the current step.
            if (ruleNode.getName().equals("if-oname")) {
                String name = navigator.getOriginName(stepIndex);

                if ((name != null) && (name.length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-dname")) {
                String name = navigator.getDestinationName(stepIndex);

                if ((name != null) && (name.length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-dname-base")) {
                String name = navigator.getDestinationNameBase(stepIndex);

                if ((name != null) && (name.length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-aname")) {
                String name = navigator.getArrivalName(stepIndex);

                if ((name != null) && (name.length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-aname-base")) {
                String name = navigator.getArrivalNameBase(stepIndex);

                if ((name != null) && (name.length() > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // Shifts the step index for the children, so nesting adds up: a "next" inside a "next"
            // evaluates at stepIndex + 2.
            if (ruleNode.getName().equals("next")) {
                applyChildren(ruleNode, builder, exceptionVoice, stepIndex + 1, scaleTenUi, navigator);
                return;
            }

            // checkCondition reports a failed lookup as false, so "if-equal" skips its children
            // and "if-not-equal" runs them.
            if (ruleNode.getName().equals("if-equal")) {
                if (checkCondition(ruleNode, stepIndex, navigator)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-not-equal")) {
                if (!checkCondition(ruleNode, stepIndex, navigator)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // Runs the children only when getStackBytes yields a non-empty stack code.
            if (ruleNode.getName().equals("if-stack")) {
                byte[] stackBytes = getStackBytes(navigator, stepIndex);

                if ((stackBytes != null) && (stackBytes.length > 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-not-stack")) {
                byte[] stackBytes = getStackBytes(navigator, stepIndex);

                if ((stackBytes == null) || (stackBytes.length == 0)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("turn-sound")) {
                // The enclosing section decides whether the traffic turn text is used.
                TreeNode current = ruleNode.getParent();
                boolean trafficSection = false;

                // The walk stops at the nearest enclosing section, whatever its name, so an outer
                // "traffic" section has no effect when an inner section sits between them.
                while ((current != null) && (!trafficSection)) {
                    if (current.getName().equals("section")) {
                        trafficSection = FieldCodec.readString(current, "name").equals("traffic");
                        break;
                    }

                    current = current.getParent();
                }

                // If the position read fails, the outer catch ends this rule.
                int turnCode = navigator.getNavPosition(stepIndex);
                byte[] turnBytes = getTurnBytes(navigator, stepIndex);

                // In a traffic section the traffic type replaces the turn bytes, even for excluded
                // turn codes where getTurnBytes returned null.
                if (trafficSection) {
                    turnBytes = navigator.getTrafficType().getBytes();
                }

                // Nothing happens without turn bytes or when the position is -1.
                if ((turnBytes != null) && (turnBytes.length > 0) && (turnCode != -1)) {
                    byte[] posBytes = FieldCodec.readBytes(ruleNode, "pos");

                    // The rule's own "pos" takes precedence. Without it, the pos comes from the
                    // turn code's token, which is null for code 10.
                    if (posBytes.length == 0) {
                        posBytes = turnBytesFor(turnCode);
                    }

                    // The parameter now points at the shared "turn-sounds" list under the root.
                    ruleNode = ChildElements.getChild(rootElement, "turn-sounds");

                    if (ruleNode == null) {
                        return;
                    }

                    Enumeration children = ruleNode.getChildren();
                    boolean applied = false;

                    // Only the first "define-turn-sound" that passes both filters runs, and other
                    // element names are skipped.
                    while (children.hasMoreElements() && (!applied)) {
                        TreeNode child = (TreeNode) children.nextElement();
                        byte[] nodePos = FieldCodec.readBytes(child, "pos");
                        byte[] nodeTurn = FieldCodec.readBytes(child, "turn");

                        if (child.getName().equals("define-turn-sound")) {
                            if (nodePos.length <= 0) {
                                nodePos = null;
                            }

                            if (FormatUtil.findPattern(nodePos, posBytes) == 0) {
                                continue;
                            }

                            if (nodeTurn.length <= 0) {
                                nodeTurn = null;
                            }

                            if (FormatUtil.findPattern(nodeTurn, turnBytes) == 0) {
                                continue;
                            }

                            applyChildren(child, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                            applied = true;
                        }
                    }
                }

                return;
            }

            // Same lookup in "turn-sounds" as "turn-sound", but the stack bytes are matched
            // against each definition's "turn" attribute, and there is no traffic-section
            // override.
            if (ruleNode.getName().equals("stack-sound")) {
                int turnCode = navigator.getNavPosition(stepIndex);
                byte[] stackBytes = getStackBytes(navigator, stepIndex);

                if ((stackBytes != null) && (stackBytes.length > 0) && (turnCode != -1)) {
                    byte[] posBytes = FieldCodec.readBytes(ruleNode, "pos");

                    if ((posBytes == null) || (posBytes.length == 0)) {
                        posBytes = turnBytesFor(turnCode);
                    }

                    ruleNode = ChildElements.getChild(rootElement, "turn-sounds");

                    if (ruleNode == null) {
                        return;
                    }

                    Enumeration children = ruleNode.getChildren();
                    boolean applied = false;

                    while (children.hasMoreElements() && (!applied)) {
                        TreeNode child = (TreeNode) children.nextElement();
                        byte[] nodePos = FieldCodec.readBytes(child, "pos");
                        byte[] nodeTurn = FieldCodec.readBytes(child, "turn");

                        if (child.getName().equals("define-turn-sound")) {
                            if (nodePos.length <= 0) {
                                nodePos = null;
                            }

                            if (FormatUtil.findPattern(nodePos, posBytes) == 0) {
                                continue;
                            }

                            if (nodeTurn.length <= 0) {
                                nodeTurn = null;
                            }

                            if (FormatUtil.findPattern(nodeTurn, stackBytes) == 0) {
                                continue;
                            }

                            applyChildren(child, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                            applied = true;
                        }
                    }
                }

                return;
            }

            // Uses the "transition-sounds" list and its "define-transition-sound" entries, matched
            // on pos and turn bytes in the same first-match way.
            if (ruleNode.getName().equals("transition-sound")) {
                int turnCode = navigator.getNavPosition(stepIndex);
                byte[] turnBytes = getTurnBytes(navigator, stepIndex);

                if ((turnBytes != null) && (turnBytes.length > 0) && (turnCode != -1)) {
                    byte[] posBytes = FieldCodec.readBytes(ruleNode, "pos");

                    if ((posBytes == null) || (posBytes.length == 0)) {
                        posBytes = turnBytesFor(turnCode);
                    }

                    ruleNode = ChildElements.getChild(rootElement, "transition-sounds");

                    if (ruleNode == null) {
                        return;
                    }

                    Enumeration children = ruleNode.getChildren();
                    boolean applied = false;

                    while (children.hasMoreElements() && (!applied)) {
                        TreeNode child = (TreeNode) children.nextElement();
                        byte[] nodePos = FieldCodec.readBytes(child, "pos");
                        byte[] nodeTurn = FieldCodec.readBytes(child, "turn");

                        if (child.getName().equals("define-transition-sound")) {
                            if (nodePos.length <= 0) {
                                nodePos = null;
                            }

                            if (FormatUtil.findPattern(nodePos, posBytes) == 0) {
                                continue;
                            }

                            if (nodeTurn.length <= 0) {
                                nodeTurn = null;
                            }

                            if (FormatUtil.findPattern(nodeTurn, turnBytes) == 0) {
                                continue;
                            }

                            applyChildren(child, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                            applied = true;
                        }
                    }
                }

                return;
            }

            // Combines the "transition-sounds" list with stack bytes in place of turn bytes.
            if (ruleNode.getName().equals("stack-transition-sound")) {
                int turnCode = navigator.getNavPosition(stepIndex);
                byte[] stackBytes = getStackBytes(navigator, stepIndex);

                if ((stackBytes != null) && (stackBytes.length > 0) && (turnCode != -1)) {
                    byte[] posBytes = FieldCodec.readBytes(ruleNode, "pos");

                    if ((posBytes == null) || (posBytes.length == 0)) {
                        posBytes = turnBytesFor(turnCode);
                    }

                    ruleNode = ChildElements.getChild(rootElement, "transition-sounds");

                    if (ruleNode == null) {
                        return;
                    }

                    Enumeration children = ruleNode.getChildren();
                    boolean applied = false;

                    while (children.hasMoreElements() && (!applied)) {
                        TreeNode child = (TreeNode) children.nextElement();
                        byte[] nodePos = FieldCodec.readBytes(child, "pos");
                        byte[] nodeTurn = FieldCodec.readBytes(child, "turn");

                        if (child.getName().equals("define-transition-sound")) {
                            if (nodePos.length <= 0) {
                                nodePos = null;
                            }

                            if (FormatUtil.findPattern(nodePos, posBytes) == 0) {
                                continue;
                            }

                            if (nodeTurn.length <= 0) {
                                nodeTurn = null;
                            }

                            if (FormatUtil.findPattern(nodeTurn, stackBytes) == 0) {
                                continue;
                            }

                            applyChildren(child, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                            applied = true;
                        }
                    }
                }

                return;
            }

            // The unnamed and toward-name rules test the current step only, with no skipping
            // ahead.
            if (ruleNode.getName().equals("if-unnamed")) {
                if (navigator.isUnnamed(stepIndex)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-not-unnamed")) {
                if (!navigator.isUnnamed(stepIndex)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-toward-name")) {
                if (navigator.isTowardName(stepIndex)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-not-toward-name")) {
                if (!navigator.isTowardName(stepIndex)) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // Children run at stepIndex, not at the named index skipUnnamed found; "next-named"
            // below runs them at that index.
            if (ruleNode.getName().equals("if-next-named")) {
                if (skipUnnamed(navigator, stepIndex) != -1) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // This branch runs only when skipUnnamed failed and returned -1, not merely when the
            // current step is unnamed.
            if (ruleNode.getName().equals("if-not-next-named")) {
                if (skipUnnamed(navigator, stepIndex) == -1) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // Moves the children to the first named step at or after stepIndex.
            if (ruleNode.getName().equals("next-named")) {
                int nextIndex = skipUnnamed(navigator, stepIndex);

                if (nextIndex != -1) {
                    applyChildren(ruleNode, builder, exceptionVoice, nextIndex, scaleTenUi, navigator);
                }

                return;
            }

            // Both lookahead rules test the exceptionVoice flag passed into applyRule.
            if (ruleNode.getName().equals("if-lookahead")) {
                if (exceptionVoice) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-not-lookahead")) {
                if (!exceptionVoice) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // Equality counts as within the limit. For example, a sum of 500 with a maximum of 500
            // runs the children, as does 450 against 500.
            if (ruleNode.getName().equals("if-next-named-dist-lt-max")) {
                if (sumDistances(navigator, stepIndex) <= navigator.getMaxDistance()) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-navigating")) {
                if (navigator.isNavigating()) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-not-navigating")) {
                if (!navigator.isNavigating()) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-ferry-on-route")) {
                if (navigator.isFerryOnRoute()) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            if (ruleNode.getName().equals("if-show-speed-camera")) {
                if (navigator.isShowSpeedCamera()) {
                    applyChildren(ruleNode, builder, exceptionVoice, stepIndex, scaleTenUi, navigator);
                }

                return;
            }

            // The children run at the index the navigator reports, and are skipped when it returns
            // -1.
            if (ruleNode.getName().equals("next-significant")) {
                int nextIndex = navigator.getNextSignificant(stepIndex);

                if (nextIndex != -1) {
                    applyChildren(ruleNode, builder, exceptionVoice, nextIndex, scaleTenUi, navigator);
                }

                return;
            }
        } catch (MapRuntimeException ex) {
            // In strict mode the failure goes to the caller. Otherwise it is logged and the rule
            // simply produces nothing.
            if (navigator.isStrictMode()) {
                throw ex;
            }

            DebugLog.logMessage(ex.getMessage(), 1024L, (byte) 2);
        }
    }

    /**
     * Replaces the rule tree used by every later lookup. A null source is rejected, and a value
     * that is not a TreeNode fails the cast with ClassCastException.
     */
    public final void setRootElement(ValueSource vs) {
        if (vs == null) {
            throw new IllegalArgumentException("element is null");
        }

        rootElement = (TreeNode) vs.getValue();
    }
}
