package com.cn.welnetec.geometry;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.Pair;

import com.cn.welnetec.point.SamplePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PathPointGenerator {

    /**
     * Raw comparator: every element compared must be a SamplePoint. Equal x returns 0, and
     * Collections.sort is stable, so ties keep their insertion order.
     */
    public static final class PointXComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareX((SamplePoint) o1, (SamplePoint) o2);
        }

        public int compareX(SamplePoint point1, SamplePoint point2) {
            float x1 = point1.x;
            float x2 = point2.x;
            if (x1 < x2) {
                return -1;
            } else if (x1 > x2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Points of a line, nested hearts and an arc shape, side by side.
     * @param centerX the hearts' X.
     * @param centerY the hearts' Y.
     * @param size the hearts' size.
     * @param interval the step of heart point generation.
     * @param numPoints the number of points of the largest heart.
     * @return all generated points.
     */
    public static List<SamplePoint> buildSegmentedPoints(int centerX,
                                                         int centerY, int size, float interval, int numPoints){
        // Parts are appended left to right: a vertical line at centerX - 3 * size, the hearts,
        // then the arc. Callers get one flat list in that order.
        List<SamplePoint> total = new ArrayList<>();

        total.addAll(linePoints(centerX - size * 3, centerY - size,
                centerX - size * 3,
                (int) (centerY + size * 2.5), 8));

        int move = 0;
        total.addAll(buildNestedHeartPoints(centerX, centerY, size,
                interval, numPoints, move));

        total.addAll(buildArcPoints(centerX + size * 3, centerY - size,
                centerX + size * 5,
                (int) (centerY + size * 2.5), 16));


        return total;
    }

    public static List<SamplePoint> buildFourPartPoints(int centerX,
                                                        int centerY, int size, float interval, int numPoints, int leftPathBeginX){
        // Point count is 8 (L), plus the hearts, plus 8 (triangle adds its end point), plus 21
        // (rectangle drops one of its 22).
        List<SamplePoint> total = new ArrayList<>();

        total.addAll(lShapePoints(leftPathBeginX, centerY - size, centerX - size * 3, (int) (centerY + size * 2.5), 8));

        int move = 0;
        // Hearts are centred size to the left of centerX to leave room for the triangle and
        // rectangle on the right.
        total.addAll(buildLayeredHeartPoints(centerX - size, centerY, size, interval, numPoints,move));

        total.addAll(trianglePoints(centerX + size * 2 + 10, centerY - size, centerX + size * 4 + 10, (int) (centerY + size * 2.5), 7));

        total.addAll(rectanglePoints(centerX + size * 6, centerY - size, centerX + size * 8, (int) (centerY + size * 2.5), 11));

        return total;
    }

    /**
     * Points of three nested pentagrams.
     * @param centerX the stars' center X.
     * @param centerY the stars' center Y.
     * @param size the outer radius of the largest star.
     * @param numPoints the number of points of the largest star.
     * @return all generated points.
     */
    public static List<SamplePoint> buildNestedStarPoints(int centerX,
                                                          int centerY, int size, int numPoints){
        List<SamplePoint> points = new ArrayList<>();
        points.addAll(pentagramPoints(centerX, centerY, size, numPoints));
        // Radii and counts use integer division, e.g. size 70 and numPoints 100 give radii 70, 35,
        // 10 and counts 100, 50, 10.
        points.addAll(pentagramPoints(centerX,centerY,size/2 ,numPoints/2));
        points.addAll(pentagramPoints(centerX,centerY,size/7 ,numPoints/10));
        return points;
    }


    /**
     * Generate a path shape of L which consists of two lines.
     *
     * @param x1 the start position X
     * @param y1 the start position Y
     * @param x2 the end position X
     * @param y2 the ending position Y
     * @param pointNumber the number of sample points.
     * @return all points within the path.
     */
    public static List<SamplePoint> lShapePoints(int x1, int y1, int x2, int y2,
                                                 int pointNumber) {
        List<SamplePoint> points = new ArrayList<>();
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x1, y2);
        path.lineTo(x2, y2);

        // Samples are spaced evenly by path length, from 0 up to (pointNumber - 1) / pointNumber
        // of it, so the end point is never included. E.g. length 100 with 8 points gives offsets
        // 0, 12.5, ..., 87.5. A pointNumber of 0 or less gives an empty list.
        PathMeasure measure = new PathMeasure(path, false);
        int step = 0;
        float pos[] = new float[]{0f, 0f};
        while(step < pointNumber) {
            measure.getPosTan(measure.getLength() * step / pointNumber, pos, null);
            points.add(new SamplePoint(pos[0], pos[1]));
            step++;
        }
        return points;
    }

    /**
     * Generate a path shape of line.
     * @param x1 the start position X
     * @param y1 the start position Y
     * @param x2 the end position X
     * @param y2 the end position Y
     * @param pointNumber the number of sample points.
     * @return all points within the path.
     */
    public static List<SamplePoint> linePoints(int x1, int y1, int x2, int y2,
                                                 int pointNumber) {
        List<SamplePoint> points = new ArrayList<>();
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);

        PathMeasure measure = new PathMeasure(path, false);
        int step = 0;
        float pos[] = new float[]{0f, 0f};
        while(step < pointNumber) {
            measure.getPosTan(measure.getLength() * step / pointNumber, pos, null);
            points.add(new SamplePoint(pos[0], pos[1]));
            step++;
        }
        return points;
    }

    /**
     * Takes degrees and converts to radians.
     */
    static float cosDeg(int degree) {
        return (float) Math.cos(degree * Math.PI / 180);
    }

    static float sinDeg(int degree) {
        return (float) Math.sin(degree * Math.PI / 180);
    }

    /**
     * Generate points of four nested hearts of decreasing size.
     *
     * @param centerPosX the heart's X.
     * @param centerPosY the heart's Y.
     * @param size the heart's size.
     * @param step the step of point generation, smaller step will cause more point generated.
     * @param numPoints the number of points generated for the largest heart.
     * @param move control the base rotation degree.
     * @return A list of sample points.
     */
    public static List<SamplePoint> buildLayeredHeartPoints(int centerPosX, int centerPosY, int size, float step, int numPoints, int move) {
        // Sizes scale by 10/10, 7/10, 4/10 and 1/10 with integer division, e.g. size 50 gives 50,
        // 35, 20, 5. Counts are numPoints, -10, -20 and -40. A count of zero or less adds no
        // points, so numPoints of 40 or less leaves the smallest heart empty.
        List<SamplePoint> points = new ArrayList<>();
        points.addAll(heartPoints(centerPosX, centerPosY, size, step, numPoints, move));
        points.addAll(heartPoints(centerPosX, centerPosY, size * 7 / 10, step, numPoints - 10, move));
        points.addAll(heartPoints(centerPosX, centerPosY, size * 4 / 10, step, numPoints - 20, move));
        points.addAll(heartPoints(centerPosX, centerPosY, size / 10, step, numPoints - 40, move));
        return points;
    }

    /**
     * Generate points of four nested hearts of decreasing size.
     *
     * @param centerPosX the heart's X.
     * @param centerPosY the heart's Y.
     * @param size the heart's size.
     * @param step the step of point generation, smaller step will cause more point generated.
     * @param numPoints the number of points generated for the largest heart.
     * @param move control the base rotation degree.
     * @return A list of sample points.
     */
    public static List<SamplePoint> buildNestedHeartPoints(int centerPosX, int centerPosY, int size, float step, int numPoints, int move) {
        // Same sizes and counts as buildLayeredHeartPoints, e.g. size 50 gives 50, 35, 20, 5, and
        // numPoints of 40 or less leaves the smallest heart empty.
        List<SamplePoint> points = new ArrayList<>();
        points.addAll(heartPoints(centerPosX, centerPosY, size, step, numPoints, move));
        points.addAll(heartPoints(centerPosX, centerPosY, size * 7 / 10, step, numPoints - 10, move));
        points.addAll(heartPoints(centerPosX, centerPosY, size * 4 / 10, step, numPoints - 20, move));
        points.addAll(heartPoints(centerPosX, centerPosY, size / 10, step, numPoints - 40, move));
        return points;
    }

    /**
     * Generate heart point collection.
     *
     * @param centerPosX the heart's target position X.
     * @param centerPosY the heart's target position Y.
     * @param size the heart's size.
     * @param step the step of point generation, smaller step will cause more point generated.
     * @param numPoints the number of points generated.
     * @param move control the base rotation degree.
     * @return A list of sample points, which has {@param numPoints} points.
     */
    public static List<SamplePoint> heartPoints(int centerPosX, int centerPosY, int size, float step, int numPoints, int move) {
        List<SamplePoint> points = new ArrayList<>();
        Path path = new Path();

        // The curve spans x in [-2, 2] times size, so the heart is 4 * size wide. Y is subtracted
        // because screen y grows downward.
        Pair<Float, Float> start = rotatePoint(centerPosX + size * (-2), (float) (centerPosY- heartTop(-2f) * size), centerPosX, centerPosY, move);
        path.moveTo(start.first, start.second);
        // Upper curve runs left to right, then the lower curve returns right to left, making one
        // continuous outline. The loop bounds keep |i| below 2, so neither square root gets a
        // negative argument. step must be greater than 0 for the loops to end.
        for(double i = -2; i < 2; i += step) {
            Pair<Float, Float> pointRotated = rotatePoint((float) (centerPosX + size * i), (float) (centerPosY - heartTop(i) * size), centerPosX, centerPosY, move);
            path.lineTo(pointRotated.first, pointRotated.second);
        }
        for (double i = 2; i > -2; i -= step) {
            Pair<Float, Float> pointRotated = rotatePoint((float) (centerPosX + size * i), (float) (centerPosY - heartBottom(i) * size), centerPosX, centerPosY, move);
            path.lineTo(pointRotated.first, pointRotated.second);
        }

        PathMeasure measure = new PathMeasure(path, false);
        int measuredNumber = 0;
        float pos[] = new float[]{0f, 0f};
        while(measuredNumber < numPoints) {
            measure.getPosTan(measure.getLength() * measuredNumber / numPoints, pos, null);
            points.add(new SamplePoint(pos[0], pos[1]));
            measuredNumber++;
        }
        path.close();
        return points;
    }

    /**
     * Rotates by move degrees about (centerX, centerY). With screen y pointing down, move 90 sends
     * an offset (1, 0) to (0, -1), i.e. upward. move 0 returns the point unchanged.
     */
    private static Pair<Float, Float> rotatePoint(float x, float y, float centerX, float centerY, int move) {
        float newX = (x - centerX) * cosDeg(move) + (y - centerY) * sinDeg(move) + centerX;
        float newY = (y - centerY) * cosDeg(move) - (x - centerX) * sinDeg(move) + centerY;
        return new Pair<>(newX, newY);
    }

    /**
     * sqrt(2|x| - x^2) is 0 at x = 0 and ±2 and peaks at 1 when |x| = 1, giving the two lobes.
     */
    private static double heartTop(double x) {
        return Math.sqrt(2 * Math.sqrt(x * x) - x * x);
    }

    /**
     * Reaches 0 at |x| = 2 and about -2.545 at x = 0, so the bottom tip lies about 2.545 * size
     * below the center.
     */
    private static double heartBottom(double x) {
        return -2.14 * Math.sqrt(Math.sqrt(2) - Math.sqrt(Math.abs(x)));
    }

    /**
     * Generate a path of two lines meeting in the middle, like two sides of a triangle.
     *
     * @param x1 the start position X
     * @param y1 the start and end position Y
     * @param x2 the end position X
     * @param y2 the middle position Y
     * @param pointNumber the number of sampled points.
     * @return the sampled points, has {@param pointNumber} + 1 points.
     */
    public static List<SamplePoint> trianglePoints(int x1, int y1, int x2, int y2,
                                               int pointNumber) {
        List<SamplePoint> points = new ArrayList<>();
        Path path = new Path();
        path.moveTo(x1, y1);
        // The apex X uses the integer average of x1 and x2.
        path.lineTo((x1 + x2) / 2, y2);
        path.lineTo(x2, y1);

        PathMeasure measure = new PathMeasure(path, false);
        int step = 0;
        float pos[] = new float[]{0f, 0f};
        while(step < pointNumber) {
            measure.getPosTan(measure.getLength ()* step / pointNumber, pos, null);
            points.add(new SamplePoint(pos[0], pos[1]));
            step++;
        }
        // Sampling stops short of the path end, so the end point is added explicitly, giving
        // pointNumber + 1 points.
        points.add(new SamplePoint(x2, y1));
        return points;
    }
    
    
    /**
     * Generate a path shaped like the letter E, sampled in two parts.
     *
     * @param x1 the left position X
     * @param y1 the top position Y
     * @param x2 the right position X
     * @param y2 the bottom position Y
     * @param pointNumber the number of sample points of each part.
     * @return all points within the path.
     */
    public static List<SamplePoint> rectanglePoints(int x1, int y1, int x2, int y2,
                                                 int pointNumber) {
        List<SamplePoint> points = new ArrayList<>();
        Path path = new Path();
        // The first part draws the top bar right to left, then the left side down to the middle,
        // then the middle bar. The second part restarts at the left middle and draws down and
        // along the bottom.
        path.moveTo(x2, y1);
        path.lineTo(x1, y1);
        path.lineTo(x1, (y1+y2)/2);
        path.lineTo(x2, (y1+y2)/2);

        PathMeasure measure = new PathMeasure(path, false);
        int step = 0;
        float pos[] = new float[]{0f, 0f};
        while(step < pointNumber) {
            measure.getPosTan(measure.getLength() * step / pointNumber, pos, null);
            points.add(new SamplePoint(pos[0], pos[1]));
            step++;
        }

        path.reset();
        path.moveTo(x1, (y1+y2)/2);
        path.lineTo(x1, y2);
        path.lineTo(x2, y2);

        PathMeasure measure2 = new PathMeasure(path, false);
        int step2 = 0;
        float pos2[] = new float[]{0f, 0f};
        while(step2 < pointNumber) {
            measure2.getPosTan(measure2.getLength() * step2 / pointNumber, pos2, null);
            points.add(new SamplePoint(pos2[0], pos2[1]));
            step2++;
        }
        // Drops the first sample (x2, y1), so the result has 2 * pointNumber - 1 points.
        // pointNumber must be at least 1, or remove(0) throws on the empty list.
        points.remove(0);
        return points;
    }


    /**
     * Alternates outer and inner vertices every 36 degrees from startDegree. close() joins the
     * last inner vertex back to the first outer one.
     */
    private static Path starPath(int startDegree, int centerPointX,
                                 int centerPointY, float outerRadius, float innerRadius) {
        Path path = new Path();//五角星路径

        path.moveTo(centerPointX + cosDeg(startDegree + 0) * outerRadius,
                centerPointY + sinDeg(startDegree + 0) * outerRadius);
        path.lineTo(centerPointX + cosDeg(startDegree + 0 + 36) * innerRadius,
                centerPointY + sinDeg(startDegree + 0 + 36) * innerRadius);

        path.lineTo(centerPointX + cosDeg(startDegree + 72) * outerRadius,
                centerPointY + sinDeg(startDegree + 72) * outerRadius);
        path.lineTo(centerPointX + cosDeg(startDegree + 72 + 36) * innerRadius,
                centerPointY + sinDeg(startDegree + 72 + 36) * innerRadius);

        path.lineTo(centerPointX + cosDeg(startDegree + 144) * outerRadius,
                centerPointY + sinDeg(startDegree + 144) * outerRadius);
        path.lineTo(centerPointX + cosDeg(startDegree + 144 + 36) * innerRadius,
                centerPointY + sinDeg(startDegree + 144 + 36) * innerRadius);

        path.lineTo(centerPointX + cosDeg(startDegree + 216) * outerRadius,
                centerPointY + sinDeg(startDegree + 216) * outerRadius);
        path.lineTo(centerPointX + cosDeg(startDegree + 216 + 36) * innerRadius,
                centerPointY + sinDeg(startDegree + 216 + 36) * innerRadius);

        path.lineTo(centerPointX + cosDeg(startDegree + 288) * outerRadius,
                centerPointY + sinDeg(startDegree + 288) * outerRadius);
        path.lineTo(centerPointX + cosDeg(startDegree + 288 + 36) * innerRadius,
                centerPointY + sinDeg(startDegree + 288 + 36) * innerRadius);

        path.close();//使这些点构成封闭的多边形

        return path;
    }

    /**
     * Generate points collection laid on Pentagram.
     * @param centerPositionX the star's center X.
     * @param centerPositionY the star's center Y.
     * @param radius the star's outer radius.
     * @param pointNumber the number of sample points.
     * @return all points within the path.
     */
    public static List<SamplePoint> pentagramPoints(int centerPositionX,
                                                    int centerPositionY,
                                                    int radius, int pointNumber) {
        List<SamplePoint> points = new ArrayList<>();
        // Start angle 270 puts the first tip straight up on screen. An inner radius of outer *
        // sin18 / sin126 (about 0.382) keeps each pair of edges collinear, e.g. radius 100 gives
        // about 38.
        Path path = starPath(270, centerPositionX, centerPositionY, radius,
                radius * sinDeg(18) / sinDeg(126));
        PathMeasure measure = new PathMeasure(path, false);

        int step = 0;
        float pos[] = new float[]{0f, 0f};
        while(step <  pointNumber) {
            measure.getPosTan(measure.getLength() * step / pointNumber, pos, null);
            points.add(new SamplePoint(pos[0], pos[1]));
            step++;
        }
        path.close();
        return points;
    }

    public static List<SamplePoint> buildArcPoints(int x1, int y1, int x2, int y2, int pointNumber) {
        List<SamplePoint> points = new ArrayList<>();
        Path path = new Path();
        List<SamplePoint> pointList = new ArrayList<>();
        int arcLeft = x1;
        int arcTop = y1;

        RectF rect = new RectF(arcLeft, arcTop, x2, y2);
        // A quarter arc from 0 to 90 degrees, i.e. from the rect's right middle clockwise to its
        // bottom middle on screen.
        path.addArc(rect, 0, 90);

        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pos[] = new float[]{0f, 0f};
        float l = pathMeasure.getLength();
        int pointJump = 6;
        for (int i = 0; i < pointJump; i++) {
            pathMeasure.getPosTan(i * l / pointJump, pos, null);
            // mirror of the arc point
            float centerArcPoint = x2 + arcLeft - pos[0];
            SamplePoint point1 = new SamplePoint(pos[0], pos[1]);
            SamplePoint point2 = new SamplePoint(centerArcPoint, pos[1]);
            pointList.add(point1);
            pointList.add(point2);
        }

        // Sorting by x turns the arc points and their mirrors into one left-to-right polyline.
        Collections.sort(pointList, new PointXComparator());

        path.reset();
        path.moveTo(arcLeft, y1);

        for (SamplePoint point : pointList) {
            path.lineTo(point.x, point.y);
        }
        path.lineTo(x2, y1);

        PathMeasure finalPathMsr = new PathMeasure(path, false);
        int step = 0;
        float finalPathPos[] = new float[]{0f, 0f};
        while(step < pointNumber){
            finalPathMsr.getPosTan(finalPathMsr.getLength() * step / pointNumber, finalPathPos, null);
            points.add(new SamplePoint(finalPathPos[0], finalPathPos[1]));
            step++;
        }
        // Drops the starting point (x1, y1), so pointNumber - 1 points are returned.
        // pointNumber must be at least 1, or remove(0) throws on the empty list.
        points.remove(0);
        return points;
    }

}
