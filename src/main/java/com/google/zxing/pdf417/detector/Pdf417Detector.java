package com.google.zxing.pdf417.detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p>Detects PDF417 codes in an image, upright or rotated by 180 degrees.</p>
 */
public final class Pdf417Detector {
    private static final int[] LEFT_ROW_PATTERN;
    private static final int[] RIGHT_ROW_PATTERN;
    private static final int[] LEFT_ADJACENT_PATTERN;
    private static final int[] RIGHT_ADJACENT_PATTERN;

    private static float patternDistance(int[] pattern1,int[] pattern2,float scaler){
        int i=0;
        int total1=0;
        int total2=0;
        int len=pattern1.length;
        for(i=0;i<len;i++){
            total1+=pattern1[i];
            total2+=pattern2[i];
        }
        if(total1<total2){
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth=((float)total1)/total2;
        scaler*=unitBarWidth;
        float totalError=0.0f;
        for(i=0;i<len;i++){
            float value=pattern2[i]*unitBarWidth;
            float diff=pattern1[i]>value?(pattern1[i] - value):(value - pattern1[i]);
            if(diff>scaler)
                return Float.POSITIVE_INFINITY;
            totalError+=diff;
        }
        return totalError/total1;
    }
    /**
     * <p>Detects a PDF417 Code in an image. Only checks 0 and 180 degree rotations.</p>
     *
     * @param image barcode image to decode
     * @param hints hints to the detector, not used
     * @param multiple if true, then the image is searched for multiple codes. If false, then at most one code will
     * be found and returned
     * @return {@link PDF417DetectorResult} encapsulating results of detecting a PDF417 code
     * @throws com.google.zxing.NotFoundException passed on from getting the black matrix of the image
     */
    public static PDF417DetectorResult detect(BinaryBitmap image,
                                         Map<DecodeHintType,?> hints,
                                         boolean multiple) throws NotFoundException {

        // Fetch the 1 bit matrix once up front.
        BitMatrix bitMatrix = image.getBlackMatrix();

        // Try to find the vertices assuming the image is upright.
        List<ResultPoint[]> vertices = findVertices(multiple,bitMatrix);
        if (vertices.isEmpty()) {
            // Maybe the image is rotated 180 degrees?
            bitMatrix = bitMatrix.clone();
            bitMatrix.rotate180();
            vertices = findVertices(multiple,bitMatrix);
        }

        return new PDF417DetectorResult(bitMatrix, vertices);
    }

    private static List<ResultPoint[]> findVertices(boolean multiple,BitMatrix bitMatrix){
        int startRow = 0;
        int startColumn = 0;

        boolean hasLastRow=false;

        List<ResultPoint[]> result = new ArrayList<>();

        int matHeight = bitMatrix.getHeight();

        while(true){
            if(startRow>=matHeight){
                break;
            }
            ResultPoint[] rowPattern=scanRow(bitMatrix,startRow,startColumn);
            if(rowPattern[0] == null && rowPattern[3] == null){
                // no row detected
                if(hasLastRow){
                    // continue below the lowest point of the codes found so far
                    for(ResultPoint[] codeVertices:result){
                        if(codeVertices[1]!=null){
                            startRow=(int)Math.max(startRow,codeVertices[1].getY());
                        }
                        if(codeVertices[3]!=null){
                            startRow=(int)Math.max(startRow,codeVertices[3].getY());
                        }

                    }
                    startColumn=0;
                    startRow+=5;
                    hasLastRow=false;
                    continue;
                }
                else {
                    break;
                }
            }
            result.add(rowPattern);

            if(multiple){
                // search for further codes from the end of this one.
                if(rowPattern[2] != null){
                    startColumn=(int)rowPattern[2].getX();
                    startRow=(int)rowPattern[2].getY();
                }
                else {
                    startColumn=(int)rowPattern[4].getX();
                    startRow=(int)rowPattern[4].getY();
                }
                hasLastRow=true;
            }
            else {
                // not multi pdf417 scan
                break;
            }
        }
        return result;
    }

    private static void copyPatterns(ResultPoint[] result,ResultPoint[] found, int[] targetIdx){
        for(int i=0;i<targetIdx.length;i++){
            result[targetIdx[i]]=found[i];
        }
    }

    private static int[] findGuardPattern(BitMatrix matrix,int startX,int y,int width,boolean whiteFirst,int[] pattern,int[] counters){
        Arrays.fill(counters, 0, counters.length, 0);
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        int counterPosition = 0;
        int patternStart = startX;
        int[] result = null;

        // searched from start of row to end of row.

        int leftExtand = 0;

        int tx=startX;

        // step back left over at most 3 set pixels before the start point.
        while(matrix.get(tx,y) && (tx>0)){
            tx--;
            leftExtand++;
            if(leftExtand>=3){
                break;
            }
        }
        patternStart=tx;

        for(int x=patternStart;x<width;x++){
            boolean pixel=matrix.get(x,y);
            if (pixel ^ isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (patternDistance(counters, pattern, 0.8f) < 0.42f) {
                        result = new int[]{patternStart, x};
                        break;
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, patternLength - 2);
                    counters[patternLength - 2] = 0;
                    counters[patternLength - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }


        // the pattern may end at the edge of the row
        if(result == null && counterPosition==patternLength-1){
            if (patternDistance(counters, pattern, 0.8f) < 0.42f) {
                result = new int[]{patternStart, width - 1};
            }
        }

        return result;
    }

    private static ResultPoint[] findVerticalPatterns(BitMatrix matrix,int height,int width,
                                                           int startRow,int startColumn,
                                                           int[] pattern){
        ResultPoint[] values = new ResultPoint[4];

        // scan every 5th row until the guard pattern is found.
        boolean found=false;
        int x=startColumn;
        int y=startRow;

        int[] counters = new int[pattern.length];

        int risk = 0;
        while (y<height){
            int[] guard=findGuardPattern(matrix,x,y,width,false,pattern,counters);
            if(guard==null){
                // not found, try 5 rows further down.
                y+=5;
            }
            else {
                // found, need to check row before for right positon.
                found=true;
                while (y>0){
                    y--;
                    int[] above=findGuardPattern(matrix,x,y,width,false,pattern,counters);
                    if(above==null){
                        // last row is valid
                        y++;
                        break;
                    }
                    guard=above;
                }
                values[0]=new ResultPoint(guard[0],y);
                values[1]=new ResultPoint(guard[1],y);
                break;
            }

        }
        // first row of the guard pattern
        int y1=y;
        y++;

        // find guard row end.
        if(found){
            int[] moveToNext={(int)values[0].getX(),(int)values[1].getX()};
            while (y<height){
                int[] next=findGuardPattern(matrix,moveToNext[0],y,width,false,pattern,counters);
                if(next==null || Math.abs(moveToNext[0] - next[0]) >= 5 || Math.abs(moveToNext[1] - next[1]) >= 5){
                    // allow a run of rows that do not continue the pattern
                    if(risk>25){
                        // too many rows missed, stop.
                        break;
                    }
                    else {
                        next=moveToNext;
                        risk++;
                    }
                }
                else {
                    risk=0;
                }
                y++;
                moveToNext=next;

            }
            y=y-1-risk;

            values[2]=new ResultPoint(moveToNext[0],y);
            values[3]=new ResultPoint(moveToNext[1],y);
        }

        if(y-y1<10){
            for(int i=0;i<values.length;i++){
                values[i]=null;
            }
        }
        return values;

    }


    private static ResultPoint[] scanRow(BitMatrix matrix,int startRow,int startColumn){
        int height=matrix.getHeight();
        int width=matrix.getWidth();


        ResultPoint[] result = new ResultPoint[8];
        ResultPoint[] leftPatterns=findVerticalPatterns(matrix, height, width, startRow, startColumn, LEFT_ADJACENT_PATTERN);
        copyPatterns(result,leftPatterns,LEFT_ROW_PATTERN);
        int rightStartColumn=startColumn;
        int rightStartRow=startRow;
        if(result[4] != null){
            // start the second search from the point stored at index 4.
            rightStartColumn=(int)result[4].getX();
            rightStartRow=(int)result[4].getY();
        }
        ResultPoint[] rightPatterns=findVerticalPatterns(matrix, height, width, rightStartRow, rightStartColumn, RIGHT_ADJACENT_PATTERN);
        copyPatterns(result,rightPatterns,RIGHT_ROW_PATTERN);

        return result;
    }



    static {
        LEFT_ROW_PATTERN = new int[]{};
        RIGHT_ROW_PATTERN = new int[]{};
        LEFT_ADJACENT_PATTERN = new int[]{};
        RIGHT_ADJACENT_PATTERN = new int[]{};
    }

}
