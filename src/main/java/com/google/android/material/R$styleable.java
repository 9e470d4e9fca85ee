/*
 * Holds a fixed table of int constants and int arrays, with no behaviour of its own. A static
 * initializer fills every field once, when the class is first initialized, and nothing in the
 * class reads or changes a field after that. The single int fields all receive small values from 0
 * to 71, which fit as positions inside the arrays, while each array field receives a list of
 * larger int values. Nothing here records which int field goes with which array, so any pairing
 * lives in the code that reads them. There is no instance state, and the order in which fields are
 * read does not matter.
 */
package com.google.android.material;

/**
 * Final and made only of static members, so it cannot be subclassed and an object of it carries no
 * data; every value is reached through the class name. No field here reads another, so editing one
 * entry changes nothing else in this class. Any code that pairs an int field with an array,
 * however, depends on both being changed together.
 */
public final class R$styleable {
	/**
	 * Each int field is static final but is assigned in the static block rather than at its
	 * declaration, so Java does not count it as a constant variable. Readers therefore fetch the
	 * current value at run time instead of inlining it, and the field cannot serve as a case label
	 * in a switch. The fields are listed in name order, not grouped by array, so neighbouring
	 * lines need not be related.
	 */
	public static final int A0;
	public static final int A1;
	public static final int A3;
	public static final int A4;
	public static final int A6;
	public static final int A7;
	public static final int B0;
	public static final int B1;
	public static final int B4;
	public static final int B5;
	public static final int B6;
	public static final int B7;
	public static final int C0;
	public static final int C3;
	public static final int C4;
	public static final int C5;
	public static final int C6;
	public static final int C7;
	public static final int D1;
	public static final int D3;
	public static final int D5;
	public static final int D6;
	public static final int D7;
	public static final int E1;
	public static final int E2;
	public static final int E3;
	public static final int E4;
	public static final int E5;
	public static final int E6;
	public static final int E7;
	public static final int F1;
	public static final int F2;
	public static final int F3;
	public static final int F4;
	public static final int F5;
	public static final int F6;
	public static final int F7;
	/**
	 * Many fields share one value: A1, C3, D1, E2 and G all receive 0, for example. That is
	 * expected of positions, since slot 0 exists in every non-empty array, and it means a value
	 * alone never tells which array a field is meant for.
	 */
	public static final int G;
	public static final int G2;
	public static final int G6;
	public static final int G7;
	public static final int H;
	public static final int H1;
	public static final int H3;
	public static final int H4;
	public static final int H6;
	public static final int H7;
	public static final int I;
	public static final int I0;
	public static final int I1;
	public static final int I3;
	public static final int I4;
	public static final int I6;
	public static final int I7;
	public static final int J;
	public static final int J0;
	public static final int J1;
	public static final int J3;
	public static final int J4;
	public static final int J5;
	public static final int J6;
	public static final int J7;
	public static final int K;
	public static final int K0;
	public static final int K1;
	public static final int K3;
	public static final int K4;
	public static final int K5;
	public static final int K6;
	/**
	 * K7 receives 71, the largest value of any int field here. A position of 71 is in range only
	 * for an array holding at least 72 entries; among the arrays below, E, k2, l2, n2 and s6 are
	 * that long.
	 */
	public static final int K7;
	public static final int L;
	public static final int L0;
	public static final int L1;
	public static final int L3;
	public static final int L4;
	public static final int L5;
	public static final int L6;
	public static final int M;
	public static final int M0;
	public static final int M1;
	public static final int M3;
	public static final int M5;
	public static final int M6;
	public static final int M7;
	public static final int N;
	public static final int N0;
	public static final int N1;
	public static final int N3;
	public static final int N5;
	public static final int N6;
	public static final int N7;
	public static final int O;
	public static final int O0;
	public static final int O1;
	public static final int O3;
	public static final int O5;
	public static final int O6;
	public static final int O7;
	public static final int P;
	public static final int P0;
	public static final int P1;
	public static final int P5;
	public static final int P6;
	public static final int Q;
	public static final int Q0;
	public static final int Q1;
	public static final int Q3;
	public static final int Q5;
	public static final int Q6;
	public static final int R;
	public static final int R0;
	public static final int R1;
	public static final int R3;
	public static final int R5;
	public static final int R6;
	public static final int S;
	public static final int S0;
	public static final int S1;
	public static final int S3;
	public static final int S5;
	public static final int S6;
	public static final int T;
	public static final int T0;
	public static final int T1;
	public static final int T3;
	public static final int T6;
	public static final int U;
	public static final int U0;
	public static final int U1;
	public static final int U3;
	public static final int U6;
	public static final int V;
	public static final int V0;
	public static final int V1;
	public static final int V3;
	public static final int V6;
	public static final int W;
	public static final int W0;
	public static final int W1;
	public static final int W3;
	public static final int W6;
	public static final int X;
	public static final int X0;
	public static final int X1;
	public static final int X3;
	public static final int X6;
	public static final int Y;
	public static final int Y0;
	public static final int Y1;
	public static final int Y3;
	public static final int Y6;
	public static final int Z;
	public static final int Z0;
	/**
	 * Z1 and a1 both receive 18, so two differently named fields can address the same slot;
	 * nothing in their names shows whether they are used with one array or with two.
	 */
	public static final int Z1;
	public static final int Z3;
	public static final int Z6;
	public static final int a0;
	public static final int a1;
	public static final int a2;
	public static final int a3;
	public static final int a7;
	public static final int b0;
	public static final int b1;
	public static final int b2;
	public static final int b3;
	public static final int b7;
	public static final int c1;
	public static final int c2;
	public static final int c3;
	public static final int c4;
	public static final int c7;
	public static final int d1;
	public static final int d2;
	public static final int d3;
	public static final int d4;
	public static final int d6;
	public static final int d7;
	public static final int e1;
	public static final int e2;
	public static final int e3;
	public static final int e4;
	public static final int e6;
	public static final int e7;
	public static final int f1;
	public static final int f3;
	public static final int f4;
	public static final int f5;
	public static final int f6;
	public static final int f7;
	public static final int g0;
	public static final int g1;
	public static final int g2;
	public static final int g4;
	public static final int g6;
	public static final int g7;
	public static final int h0;
	public static final int h1;
	public static final int h2;
	public static final int h3;
	public static final int h4;
	public static final int h6;
	public static final int h7;
	public static final int i0;
	public static final int i1;
	public static final int i3;
	public static final int i4;
	public static final int i6;
	public static final int i7;
	public static final int j0;
	public static final int j1;
	public static final int j3;
	public static final int j4;
	public static final int j6;
	public static final int j7;
	public static final int k0;
	public static final int k1;
	public static final int k3;
	public static final int k4;
	public static final int k6;
	public static final int k7;
	public static final int l;
	public static final int l0;
	public static final int l1;
	public static final int l3;
	public static final int l4;
	public static final int l5;
	public static final int l6;
	public static final int l7;
	public static final int m;
	public static final int m0;
	public static final int m1;
	public static final int m3;
	public static final int m6;
	public static final int m7;
	public static final int n;
	public static final int n0;
	public static final int n1;
	public static final int n3;
	public static final int n6;
	public static final int n7;
	public static final int o;
	public static final int o0;
	public static final int o1;
	public static final int o3;
	public static final int o6;
	public static final int o7;
	public static final int p;
	public static final int p0;
	public static final int p1;
	public static final int p3;
	public static final int p4;
	public static final int p5;
	public static final int p6;
	public static final int p7;
	public static final int q;
	public static final int q0;
	public static final int q1;
	public static final int q3;
	public static final int q4;
	public static final int q5;
	public static final int q7;
	public static final int r;
	public static final int r0;
	public static final int r1;
	public static final int r3;
	public static final int r5;
	public static final int r6;
	public static final int r7;
	public static final int s;
	public static final int s0;
	public static final int s1;
	public static final int s3;
	public static final int s4;
	public static final int s5;
	public static final int s7;
	public static final int t;
	public static final int t0;
	public static final int t1;
	public static final int t3;
	public static final int t4;
	public static final int t5;
	public static final int t6;
	public static final int t7;
	public static final int u0;
	public static final int u1;
	public static final int u3;
	public static final int u5;
	public static final int u6;
	public static final int u7;
	public static final int v0;
	public static final int v1;
	public static final int v2;
	public static final int v3;
	public static final int v5;
	public static final int v6;
	public static final int v7;
	public static final int w;
	public static final int w0;
	public static final int w1;
	public static final int w2;
	public static final int w3;
	public static final int w4;
	public static final int w5;
	public static final int w6;
	public static final int w7;
	public static final int x;
	public static final int x0;
	public static final int x3;
	public static final int x4;
	public static final int x5;
	public static final int x6;
	public static final int x7;
	public static final int y;
	public static final int y0;
	public static final int y3;
	public static final int y4;
	public static final int y5;
	public static final int y6;
	public static final int y7;
	public static final int z0;
	public static final int z2;
	public static final int z3;
	public static final int z6;
	public static final int z7;
	/**
	 * The array fields are final only as references. The static block fixes which array each name
	 * points to, but the elements stay writable, so a store into one changes what every later
	 * reader in the same class loader sees. Every array below lists its values in strictly
	 * ascending order with no repeats, which lets java.util.Arrays.binarySearch find a value and
	 * return its position.
	 */
	public static final int[] a;
	public static final int[] b;
	public static final int[] c;
	public static final int[] d;
	public static final int[] e;
	public static final int[] f;
	public static final int[] g;
	public static final int[] h;
	public static final int[] i;
	public static final int[] j;
	public static final int[] k;
	public static final int[] u;
	public static final int[] v;
	public static final int[] z;
	public static final int[] A;
	public static final int[] B;
	public static final int[] C;
	public static final int[] D;
	public static final int[] E;
	public static final int[] F;
	public static final int[] c0;
	public static final int[] d0;
	public static final int[] e0;
	public static final int[] f0;
	public static final int[] D0;
	public static final int[] E0;
	public static final int[] F0;
	public static final int[] G0;
	public static final int[] H0;
	public static final int[] x1;
	public static final int[] y1;
	public static final int[] z1;
	public static final int[] C1;
	public static final int[] G1;
	public static final int[] f2;
	public static final int[] i2;
	public static final int[] j2;
	public static final int[] k2;
	public static final int[] l2;
	public static final int[] m2;
	public static final int[] n2;
	public static final int[] o2;
	public static final int[] p2;
	public static final int[] q2;
	public static final int[] r2;
	public static final int[] s2;
	public static final int[] t2;
	public static final int[] u2;
	public static final int[] x2;
	public static final int[] y2;
	public static final int[] A2;
	public static final int[] B2;
	public static final int[] C2;
	public static final int[] D2;
	public static final int[] H2;
	public static final int[] I2;
	public static final int[] J2;
	public static final int[] K2;
	public static final int[] L2;
	public static final int[] M2;
	public static final int[] N2;
	public static final int[] O2;
	public static final int[] P2;
	public static final int[] Q2;
	public static final int[] R2;
	public static final int[] S2;
	public static final int[] T2;
	public static final int[] U2;
	public static final int[] V2;
	public static final int[] W2;
	public static final int[] X2;
	public static final int[] Y2;
	public static final int[] Z2;
	public static final int[] g3;
	public static final int[] B3;
	public static final int[] G3;
	public static final int[] P3;
	public static final int[] a4;
	public static final int[] b4;
	public static final int[] m4;
	public static final int[] n4;
	public static final int[] o4;
	public static final int[] r4;
	public static final int[] u4;
	public static final int[] v4;
	public static final int[] z4;
	public static final int[] D4;
	public static final int[] G4;
	public static final int[] M4;
	public static final int[] N4;
	public static final int[] O4;
	public static final int[] P4;
	public static final int[] Q4;
	public static final int[] R4;
	public static final int[] S4;
	public static final int[] T4;
	public static final int[] U4;
	public static final int[] V4;
	public static final int[] W4;
	public static final int[] X4;
	public static final int[] Y4;
	public static final int[] Z4;
	public static final int[] a5;
	public static final int[] b5;
	public static final int[] c5;
	public static final int[] d5;
	public static final int[] e5;
	public static final int[] g5;
	public static final int[] h5;
	public static final int[] i5;
	public static final int[] j5;
	public static final int[] k5;
	public static final int[] m5;
	public static final int[] n5;
	public static final int[] o5;
	public static final int[] z5;
	public static final int[] A5;
	public static final int[] G5;
	public static final int[] H5;
	public static final int[] I5;
	public static final int[] T5;
	public static final int[] U5;
	public static final int[] V5;
	public static final int[] W5;
	public static final int[] X5;
	public static final int[] Y5;
	public static final int[] Z5;
	public static final int[] a6;
	public static final int[] b6;
	public static final int[] c6;
	public static final int[] q6;
	public static final int[] s6;
	public static final int[] L7;
	public static final int[] P7;
	public static final int[] Q7;
	public static final int[] R7;
	public static final int[] S7;
	public static final int[] T7;
	public static final int[] U7;
	public static final int[] V7;
	public static final int[] W7;
	public static final int[] X7;

	/**
	 * Public no-argument constructor with an empty body; since the class has no instance fields,
	 * an object made with it holds nothing, and all access goes through the static members.
	 */
	public R$styleable() {
	}

	static {
		// Runs exactly once, when the class is initialized, for instance the first time one of its
		// static fields is read; every field is assigned before any reader can see it. No
		// assignment reads another field, so the order of lines inside this block has no effect on
		// the resulting values.
		A0 = 20;
		A1 = 0;
		A3 = 21;
		A4 = 0;
		A6 = 7;
		// A7 gets 59 and B7 gets 62, so no field in this run takes 60 or 61; gaps are allowed
		// because each field is an independent value, not a counter.
		A7 = 59;
		B0 = 21;
		B1 = 1;
		B4 = 1;
		B5 = 2;
		B6 = 8;
		B7 = 62;
		C0 = 23;
		C3 = 0;
		C4 = 2;
		C5 = 3;
		C6 = 9;
		C7 = 63;
		D1 = 0;
		D3 = 1;
		D5 = 4;
		D6 = 10;
		D7 = 64;
		E1 = 1;
		E2 = 0;
		E3 = 2;
		E4 = 0;
		E5 = 5;
		E6 = 11;
		E7 = 65;
		F1 = 2;
		F2 = 1;
		F3 = 3;
		F4 = 1;
		F5 = 6;
		F6 = 12;
		F7 = 66;
		G = 0;
		G2 = 2;
		G6 = 13;
		G7 = 67;
		H = 1;
		H1 = 0;
		H3 = 1;
		H4 = 0;
		H6 = 14;
		H7 = 68;
		I = 2;
		I0 = 0;
		I1 = 1;
		I3 = 2;
		I4 = 1;
		I6 = 15;
		I7 = 69;
		J = 3;
		J0 = 1;
		J1 = 2;
		J3 = 3;
		J4 = 2;
		J5 = 0;
		J6 = 16;
		J7 = 70;
		K = 4;
		K0 = 2;
		K1 = 3;
		K3 = 4;
		K4 = 3;
		K5 = 1;
		K6 = 17;
		K7 = 71;
		L = 5;
		L0 = 3;
		L1 = 4;
		L3 = 6;
		L4 = 4;
		L5 = 2;
		L6 = 18;
		M = 6;
		M0 = 4;
		M1 = 5;
		M3 = 7;
		M5 = 3;
		M6 = 19;
		// M7, N7 and O7 start again at 0, 1 and 2, while K7, only a few names earlier, holds 71,
		// so alphabetical neighbours can hold unrelated positions.
		M7 = 0;
		N = 7;
		N0 = 5;
		N1 = 6;
		N3 = 8;
		N5 = 4;
		N6 = 20;
		N7 = 1;
		O = 8;
		O0 = 6;
		O1 = 7;
		O3 = 9;
		O5 = 5;
		O6 = 21;
		O7 = 2;
		P = 9;
		P0 = 7;
		P1 = 8;
		P5 = 6;
		P6 = 22;
		Q = 10;
		Q0 = 8;
		Q1 = 9;
		Q3 = 0;
		Q5 = 7;
		Q6 = 23;
		R = 11;
		R0 = 9;
		R1 = 10;
		R3 = 1;
		R5 = 8;
		R6 = 24;
		S = 12;
		S0 = 10;
		S1 = 11;
		S3 = 2;
		S5 = 9;
		S6 = 25;
		T = 13;
		T0 = 11;
		T1 = 12;
		T3 = 3;
		T6 = 26;
		U = 14;
		U0 = 12;
		U1 = 13;
		U3 = 4;
		U6 = 27;
		V = 15;
		V0 = 13;
		V1 = 14;
		V3 = 5;
		V6 = 28;
		W = 16;
		W0 = 14;
		W1 = 15;
		W3 = 6;
		W6 = 29;
		X = 17;
		X0 = 15;
		X1 = 16;
		X3 = 7;
		X6 = 30;
		Y = 18;
		Y0 = 16;
		Y1 = 17;
		Y3 = 8;
		Y6 = 31;
		Z = 19;
		Z0 = 17;
		Z1 = 18;
		Z3 = 9;
		Z6 = 32;
		a0 = 20;
		a1 = 18;
		a2 = 19;
		a3 = 0;
		a7 = 33;
		b0 = 21;
		b1 = 19;
		b2 = 20;
		b3 = 1;
		b7 = 34;
		c1 = 20;
		c2 = 21;
		c3 = 2;
		c4 = 0;
		c7 = 35;
		d1 = 21;
		d2 = 22;
		d3 = 3;
		d4 = 1;
		d6 = 0;
		d7 = 36;
		e1 = 22;
		e2 = 23;
		e3 = 4;
		e4 = 2;
		e6 = 1;
		e7 = 37;
		f1 = 23;
		f3 = 5;
		f4 = 3;
		f5 = 0;
		f6 = 2;
		f7 = 38;
		g0 = 0;
		g1 = 24;
		g2 = 0;
		g4 = 4;
		g6 = 3;
		g7 = 39;
		h0 = 1;
		h1 = 25;
		h2 = 1;
		h3 = 0;
		h4 = 6;
		h6 = 4;
		h7 = 40;
		i0 = 2;
		i1 = 26;
		i3 = 1;
		i4 = 7;
		i6 = 5;
		i7 = 41;
		j0 = 3;
		j1 = 27;
		j3 = 2;
		j4 = 8;
		j6 = 6;
		j7 = 42;
		k0 = 4;
		k1 = 28;
		k3 = 3;
		k4 = 9;
		k6 = 7;
		k7 = 43;
		l = 0;
		l0 = 5;
		l1 = 29;
		l3 = 4;
		l4 = 10;
		l5 = 0;
		l6 = 8;
		l7 = 44;
		m = 1;
		m0 = 6;
		m1 = 30;
		m3 = 5;
		m6 = 9;
		m7 = 45;
		n = 2;
		n0 = 7;
		n1 = 31;
		n3 = 6;
		n6 = 10;
		n7 = 46;
		o = 3;
		o0 = 8;
		o1 = 32;
		o3 = 7;
		// The values step from n6 = 10 to o6 = 12 and p6 = 14, skipping 11 and 13, so the
		// 6-suffixed fields do not form one unbroken count and must not be renumbered as if they
		// did.
		o6 = 12;
		o7 = 47;
		p = 4;
		p0 = 9;
		p1 = 33;
		p3 = 8;
		p4 = 0;
		p5 = 0;
		p6 = 14;
		p7 = 48;
		q = 5;
		q0 = 10;
		q1 = 34;
		q3 = 9;
		q4 = 1;
		q5 = 1;
		q7 = 49;
		r = 6;
		r0 = 11;
		r1 = 35;
		r3 = 10;
		r5 = 2;
		r6 = 0;
		r7 = 50;
		s = 7;
		s0 = 12;
		s1 = 36;
		s3 = 11;
		s4 = 0;
		s5 = 3;
		s7 = 51;
		t = 8;
		t0 = 13;
		t1 = 37;
		t3 = 12;
		t4 = 1;
		t5 = 4;
		t6 = 0;
		t7 = 52;
		u0 = 14;
		// t1 receives 37 and u1 receives 39, with no field taking 38, so the positions from t1 to
		// w1 run 37, 39, 40, 41.
		u1 = 39;
		u3 = 13;
		u5 = 5;
		u6 = 1;
		u7 = 53;
		v0 = 15;
		v1 = 40;
		v2 = 0;
		v3 = 14;
		v5 = 6;
		v6 = 2;
		v7 = 54;
		w = 0;
		w0 = 16;
		w1 = 41;
		w2 = 1;
		w3 = 15;
		w4 = 0;
		w5 = 7;
		w6 = 3;
		w7 = 55;
		x = 1;
		x0 = 17;
		x3 = 16;
		x4 = 1;
		x5 = 8;
		x6 = 4;
		x7 = 56;
		y = 2;
		y0 = 18;
		// x3 gets 16 but y3 gets 19 and z3 gets 20, a gap of two values (17 and 18) in a run that
		// otherwise rises by one.
		y3 = 19;
		y4 = 2;
		y5 = 9;
		y6 = 5;
		y7 = 57;
		z0 = 19;
		z2 = 0;
		z3 = 20;
		z6 = 6;
		z7 = 58;
		// a has 29 entries at positions 0 to 28, so any position above 28 would fall outside it.
		// Its six consecutive values from 2130968861 to 2130968866 reappear in the same order
		// inside P7.
		a = new int[]{2130968642, 2130968649, 2130968650, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865,
				2130968866, 2130968905, 2130968923, 2130968924, 2130968974, 2130969091, 2130969099, 2130969105,
				2130969106, 2130969110, 2130969121, 2130969149, 2130969287, 2130969427, 2130969474, 2130969483,
				2130969484, 2130969658, 2130969664, 2130969789, 2130969805};
		// One entry, so position 0 is the only valid one. Its value 16842931 also opens p2, U2 and
		// Y4; each array is made by its own new expression, so they share values, never storage.
		b = new int[]{16842931};
		// Its one value, 16843071, also appears in F0, k2, l2, n2, s6 and Q7; writing into c's
		// element would leave those arrays unchanged.
		c = new int[]{16843071};
		// Length 0: no position is valid, reading any element throws
		// ArrayIndexOutOfBoundsException, and a loop over it runs zero times.
		d = new int[0];
		e = new int[]{2130968642, 2130968649, 2130968779, 2130969091, 2130969664, 2130969805};
		f = new int[]{2130969001, 2130969127};
		g = new int[]{16842994, 2130968712, 2130968715, 2130969276, 2130969277, 2130969423, 2130969578, 2130969586};
		// h and V5 are filled with the same six values in the same order but are two separate
		// objects. So h == V5 is false while Arrays.equals(h, V5) is true, and a store into one is
		// not seen through the other.
		h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		// The value 16843161 sits at position 1 here, at position 0 in j and at position 0 in W5,
		// which shows that a position belongs to an array, not to a value.
		i = new int[]{16842960, 16843161};
		j = new int[]{16843161, 16843849, 16843850, 16843851};
		// Another worked case: 2130968974 is at position 3 in k, position 12 in a and position 0
		// in s2, so the same lookup needs a different index for each array.
		k = new int[]{16842964, 16843919, 16844096, 2130968974, 2130969002, 2130969264, 2130969265, 2130969266,
				2130969619};
		u = new int[]{2130969610, 2130969611, 2130969615, 2130969616};
		v = new int[]{2130969261, 2130969262, 2130969263};
		// A second empty array, separate from d. Both have length 0, yet d == z is false, so code
		// that compares these arrays by reference treats them as different.
		z = new int[0];
		// A and B each hold four values: one below 16843100 at position 0 and three larger ones at
		// positions 1 to 3. B's larger values are consecutive, 2130969779 to 2130969781, while A's
		// are not.
		A = new int[]{16843033, 2130969599, 2130969785, 2130969786};
		B = new int[]{16843074, 2130969779, 2130969780, 2130969781};
		C = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		D = new int[]{16842804, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968955, 2130968956,
				2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968978, 2130969034,
				2130969070, 2130969079, 2130969196, 2130969268, 2130969707, 2130969756};
		// E is the longest array here, with 127 entries at positions 0 to 126. Its first two
		// values are below 16843000 and the other 125 rise from 2130968576. Because no int field
		// in this class holds more than 71, every one of them is in range for E.
		E = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
				2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
				2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
				2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
				2130968607, 2130968608, 2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968633,
				2130968685, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968716, 2130968717,
				2130968733, 2130968744, 2130968792, 2130968793, 2130968794, 2130968796, 2130968797, 2130968798,
				2130968799, 2130968824, 2130968826, 2130968847, 2130968876, 2130968920, 2130968921, 2130968922,
				2130968926, 2130968931, 2130968967, 2130968968, 2130968971, 2130968972, 2130968973, 2130969105,
				2130969119, 2130969272, 2130969273, 2130969274, 2130969275, 2130969278, 2130969279, 2130969280,
				2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969452, 2130969453,
				2130969454, 2130969473, 2130969475, 2130969525, 2130969528, 2130969529, 2130969530, 2130969548,
				2130969549, 2130969550, 2130969551, 2130969596, 2130969597, 2130969671, 2130969730, 2130969732,
				2130969733, 2130969734, 2130969736, 2130969737, 2130969738, 2130969739, 2130969745, 2130969746,
				2130969808, 2130969809, 2130969811, 2130969812, 2130969846, 2130969855, 2130969856, 2130969857,
				2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864};
		// F holds 22 entries. Its values run from 2130968653 to 2130968667 with 2130968658
		// missing, so 2130968659 is at position 6, not at 2130968659 - 2130968643 = 16. Positions
		// must be looked up or counted, never computed from the values.
		F = new int[]{2130968643, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130968659, 2130968660,
				2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130969107,
				2130969108, 2130969364, 2130969433, 2130969435, 2130969844, 2130969845};
		c0 = new int[]{16843065, 2130969096, 2130969122, 2130969375, 2130969571, 2130969573, 2130969820, 2130969823,
				2130969828};
		// 17 entries, none below 2130968600. The trio 2130969445, 2130969447 and 2130969448 also
		// appears in that order in f0 and M2, each time at its own position.
		d0 = new int[]{2130968613, 2130968651, 2130968974, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024,
				2130969025, 2130969026, 2130969100, 2130969372, 2130969426, 2130969445, 2130969447, 2130969448,
				2130969536};
		e0 = new int[]{16843072, 2130968853, 2130969143};
		f0 = new int[]{16843039, 16843040, 16843840, 2130968651, 2130968674, 2130968675, 2130968676, 2130968677,
				2130968678, 2130968680, 2130968681, 2130968682, 2130968683, 2130969086, 2130969313, 2130969314,
				2130969315, 2130969445, 2130969447, 2130969448, 2130969451, 2130969557, 2130969565, 2130969570};
		D0 = new int[]{2130968618};
		E0 = new int[]{2130969524, 2130969569};
		F0 = new int[]{16843071, 16843072, 2130968720, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726,
				2130968867, 2130968868, 2130968870, 2130968871, 2130968873};
		G0 = new int[]{16843016, 2130968730, 2130968731, 2130968732};
		// 42 entries: seven values below 16843300 followed by 35 from 2130968736 upward, so a
		// position used with it must stay below 42.
		H0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968736, 2130968737,
				2130968741, 2130968742, 2130968745, 2130968746, 2130968747, 2130968749, 2130968750, 2130968751,
				2130968752, 2130968753, 2130968754, 2130968755, 2130968760, 2130968761, 2130968762, 2130968764,
				2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968990,
				2130969097, 2130969111, 2130969115, 2130969538, 2130969557, 2130969565, 2130969575, 2130969747,
				2130969762};
		x1 = new int[]{2130968735, 2130968756, 2130968757, 2130968758, 2130969555, 2130969587, 2130969588};
		y1 = new int[]{2130969123, 2130969125, 2130969126};
		z1 = new int[]{2130968768, 2130968771};
		C1 = new int[]{2130968769, 2130969344, 2130969556};
		// 24 entries, all from 2130968783 upward. The eight consecutive values 2130969004 to
		// 2130969011 occupy positions 4 to 11.
		G1 = new int[]{2130968783, 2130968784, 2130968785, 2130968874, 2130969004, 2130969005, 2130969006, 2130969007,
				2130969008, 2130969009, 2130969010, 2130969011, 2130969019, 2130969081, 2130969367, 2130969542,
				2130969544, 2130969620, 2130969789, 2130969791, 2130969792, 2130969799, 2130969803, 2130969807};
		f2 = new int[]{2130969205, 2130969206};
		i2 = new int[]{16843173, 16843551, 16844359, 2130968619, 2130969192};
		j2 = new int[]{16843015, 2130968709, 2130968718, 2130968719};
		// k2 has 109 entries. It shares a long block from 2130969207 to 2130969257, missing
		// 2130969249, with l2, n2 and S2. Yet 2130969207 opens that block at position 52 in k2, 55
		// in n2, 39 in l2 and 14 in S2, so one index cannot serve all four arrays.
		k2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
				16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968669,
				2130968670, 2130968671, 2130968729, 2130968857, 2130968954, 2130969050, 2130969051, 2130969052,
				2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
				2130969061, 2130969062, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969207,
				2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
				2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
				2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
				2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
				2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247,
				2130969248, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256,
				2130969257, 2130969417, 2130969418, 2130969460, 2130969467, 2130969832, 2130969834, 2130969847};
		// 90 entries. Its last value, 2130969260, is absent from k2, n2 and S2, and it lacks the
		// 16842960 and the 16843551 to 16843560 that k2 and n2 include.
		l2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
				16843071, 16843072, 16843699, 16843700, 16843840, 2130968669, 2130968670, 2130968671, 2130968729,
				2130968854, 2130968857, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
				2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969064,
				2130969065, 2130969066, 2130969067, 2130969068, 2130969199, 2130969207, 2130969208, 2130969209,
				2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
				2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
				2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
				2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
				2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969250,
				2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969260};
		m2 = new int[]{2130968859, 2130969471};
		// 111 entries. It contains all of k2 except 2130969847, plus 16843189, 16843190 and
		// 2130968919. The first two extras shift the shared values after 16843072 two places
		// further along than in k2, and 2130968919 adds a third place from 2130968954 on.
		n2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
				16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
				2130968624, 2130968669, 2130968670, 2130968671, 2130968729, 2130968857, 2130968919, 2130968954,
				2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
				2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969064, 2130969065, 2130969066,
				2130969067, 2130969068, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
				2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
				2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
				2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
				2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
				2130969245, 2130969246, 2130969247, 2130969248, 2130969250, 2130969251, 2130969252, 2130969253,
				2130969254, 2130969255, 2130969256, 2130969257, 2130969417, 2130969418, 2130969460, 2130969467,
				2130969832, 2130969834};
		o2 = new int[]{2130969170, 2130969618};
		p2 = new int[]{16842931, 2130969202, 2130969203, 2130969204, 2130969249, 2130969258, 2130969259};
		q2 = new int[]{2130968632, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968906,
				2130968907};
		r2 = new int[]{2130968629, 2130968630, 2130968668, 2130968791, 2130968959, 2130969085, 2130969595, 2130969764};
		s2 = new int[]{2130968974};
		t2 = new int[]{2130968782, 2130968974, 2130969012, 2130969013, 2130969097, 2130969575, 2130969579};
		u2 = new int[]{2130968672, 2130968673};
		x2 = new int[]{16842766, 2130968651, 2130968652, 2130968684, 2130968974, 2130968990, 2130969027, 2130969028,
				2130969097, 2130969109, 2130969366, 2130969480, 2130969538, 2130969557, 2130969565, 2130969575,
				2130969840};
		y2 = new int[]{2130968672};
		A2 = new int[]{2130969160, 2130969270};
		B2 = new int[]{2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077};
		// Ten entries: five values below 16844200 at positions 0 to 4, then five larger ones at
		// positions 5 to 9.
		C2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969069, 2130969078, 2130969079, 2130969080,
				2130969839};
		D2 = new int[]{16843017, 16843264, 2130969083};
		// H2 and I2 differ only by 16842960, which I2 leaves out, so 16842961 is at position 2 in
		// H2 but at position 1 in I2.
		H2 = new int[]{16842755, 16842960, 16842961};
		I2 = new int[]{16842755, 16842961};
		J2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051};
		K2 = new int[]{16843173, 16844052};
		L2 = new int[]{2130968621, 2130968703, 2130968875, 2130968896, 2130969443, 2130969539, 2130969540, 2130969541,
				2130969849};
		M2 = new int[]{2130969313, 2130969314, 2130969315, 2130969445, 2130969447, 2130969448, 2130969451};
		// 18 entries. N2 keeps 16843552 and 16843553, which O2 and Q2 leave out, so 16843770 sits
		// at position 10 here but at position 8 in those two.
		N2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
				16843560, 16843770, 16843840, 2130968898, 2130969084, 2130969417, 2130969419, 2130969832, 2130969834};
		O2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968898, 2130969084, 2130969417, 2130969419, 2130969832, 2130969834, 2130969851,
				2130969852, 2130969853, 2130969854};
		P2 = new int[]{2130968898, 2130968954, 2130969084, 2130969168, 2130969419, 2130969460, 2130969462, 2130969463,
				2130969464, 2130969465, 2130969589, 2130969832};
		// O2 and Q2 match in their first 16 entries and differ only at the tail. O2 ends with
		// 2130969851 to 2130969854 and Q2 with 2130969850 to 2130969853, so 2130969851 is at
		// position 16 in O2 but at position 17 in Q2.
		Q2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968898, 2130969084, 2130969417, 2130969419, 2130969832, 2130969834, 2130969850,
				2130969851, 2130969852, 2130969853};
		R2 = new int[]{2130969084, 2130969419, 2130969420, 2130969421, 2130969436, 2130969438, 2130969439, 2130969836,
				2130969837, 2130969838};
		// 67 entries. Unlike k2, l2 and n2, S2 also drops 2130969238 from the shared block, so
		// from 2130969239 onward its positions trail that block by one more place.
		S2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
				2130968669, 2130968670, 2130968671, 2130968729, 2130968857, 2130969207, 2130969208, 2130969209,
				2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
				2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
				2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
				2130969234, 2130969235, 2130969236, 2130969237, 2130969239, 2130969240, 2130969241, 2130969242,
				2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969250, 2130969251,
				2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969365, 2130969369,
				2130969374, 2130969378};
		T2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968924, 2130968929, 2130969370, 2130969574};
		U2 = new int[]{16842931, 16842996, 16842997, 16843137};
		V2 = new int[]{2130969120, 2130969124};
		W2 = new int[]{16843436, 16843437};
		X2 = new int[]{2130968644, 2130968645, 2130968646, 2130968647};
		Y2 = new int[]{2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321};
		Z2 = new int[]{16843296, 16843916, 2130969582, 2130969583, 2130969584, 2130969585};
		g3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968651, 2130968652, 2130968884,
				2130968974, 2130969110, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117, 2130969538,
				2130969557, 2130969565, 2130969650, 2130969651, 2130969806};
		B3 = new int[]{16842766, 2130968734, 2130969555, 2130969588};
		G3 = new int[]{16843277, 2130968908, 2130968909, 2130968910, 2130968911, 2130969432, 2130969527, 2130969865,
				2130969866, 2130969867};
		P3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969141, 2130969153, 2130969154, 2130969161,
				2130969162, 2130969166};
		a4 = new int[]{16843237, 2130968723, 2130968736, 2130968738, 2130968739, 2130968740, 2130968741, 2130969538,
				2130969557, 2130969565, 2130969612, 2130969650, 2130969651};
		b4 = new int[]{16843015, 2130968709, 2130968711, 2130968713, 2130968714, 2130968718, 2130968728, 2130968743,
				2130968991, 2130968998, 2130969842};
		m4 = new int[]{2130969613, 2130969614};
		n4 = new int[]{2130968925, 2130968927, 2130968928, 2130968930, 2130969197};
		o4 = new int[]{2130968718, 2130969842};
		r4 = new int[]{2130969557, 2130969565};
		u4 = new int[]{2130969767, 2130969768, 2130969769, 2130969824, 2130969825, 2130969826};
		v4 = new int[]{16843958, 16844159, 2130969268};
		z4 = new int[]{16842804, 16844159, 2130969268};
		D4 = new int[]{2130968770, 2130969169};
		G4 = new int[]{2130969288, 2130969290, 2130969426, 2130969659, 2130969790};
		M4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		// 23 entries. It contains five of M4's six values but not 16843232, and it adds others
		// between them, so 16843156 is at position 2 in M4 but at position 4 here.
		N4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968620, 2130968860,
				2130969116, 2130969117, 2130969434, 2130969572, 2130969814};
		O4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969479, 2130969652};
		P4 = new int[]{2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384};
		Q4 = new int[]{2130968624, 2130968954, 2130969416, 2130969418, 2130969460, 2130969832};
		R4 = new int[]{2130969437, 2130969440};
		S4 = new int[]{2130968627, 2130968897, 2130969199, 2130969385, 2130969417, 2130969576};
		T4 = new int[]{2130968912, 2130969200};
		U4 = new int[]{2130969704, 2130969705, 2130969706};
		V4 = new int[]{16843093, 16843097, 16843173, 2130969312, 2130969557};
		W4 = new int[]{2130968651, 2130968974, 2130969137, 2130969138, 2130969145, 2130969146, 2130969150, 2130969151,
				2130969152, 2130969164, 2130969165, 2130969166, 2130969195, 2130969371};
		X4 = new int[]{2130969090, 2130969148, 2130969373, 2130969445, 2130969451};
		// 35 entries. The values 2130969153 and 2130969154, which sit at positions 5 and 6 of P3,
		// are at positions 17 and 18 here.
		Y4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968687, 2130968927, 2130968928, 2130968965,
				2130968974, 2130969090, 2130969138, 2130969142, 2130969144, 2130969145, 2130969146, 2130969147,
				2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
				2130969163, 2130969166, 2130969167, 2130969371, 2130969557, 2130969565, 2130969653, 2130969654,
				2130969655, 2130969656, 2130969815};
		Z4 = new int[]{2130968767, 2130969703};
		a5 = new int[]{2130968951, 2130968952, 2130968953, 2130969267, 2130969361, 2130969368, 2130969422, 2130969430,
				2130969441, 2130969816, 2130969817, 2130969818};
		b5 = new int[]{16843126, 16843465, 2130969442};
		c5 = new int[]{2130969609};
		d5 = new int[]{16842972, 16843551, 2130969238, 2130969417, 2130969847};
		e5 = new int[]{2130969344};
		g5 = new int[]{2130969376, 2130969843};
		h5 = new int[]{2130969444, 2130969450};
		i5 = new int[]{16842948, 16842987, 16842993, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033,
				2130969201, 2130969537, 2130969594, 2130969600};
		j5 = new int[]{2130969128};
		k5 = new int[]{2130968679};
		m5 = new int[]{16842804, 16843087, 16843088, 2130968913, 2130968915, 2130968974, 2130969082, 2130969098,
				2130969426, 2130969650, 2130969651, 2130969787};
		n5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968622, 2130968623,
				2130968634, 2130968772, 2130968852, 2130968914, 2130969087, 2130969090, 2130969098, 2130969118,
				2130969198, 2130969522, 2130969523, 2130969545, 2130969546, 2130969547, 2130969657, 2130969668,
				2130969841, 2130969848};
		o5 = new int[]{2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968885, 2130968886, 2130968887,
				2130968888, 2130968889};
		z5 = new int[]{2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130969557,
				2130969565, 2130969650, 2130969651};
		A5 = new int[]{16843039, 16843040, 16843840, 2130968651, 2130968674, 2130968878, 2130969557, 2130969565};
		// 25 entries: five values below 16843500 at positions 0 to 4, then the rest from
		// 2130969088 upward.
		G5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969088, 2130969089, 2130969193, 2130969194,
				2130969377, 2130969765, 2130969766, 2130969770, 2130969771, 2130969772, 2130969776, 2130969777,
				2130969778, 2130969782, 2130969783, 2130969784, 2130969820, 2130969821, 2130969822, 2130969827};
		H5 = new int[]{2130969591, 2130969592, 2130969593};
		I5 = new int[]{16843039, 2130968610, 2130968625, 2130968648, 2130968651, 2130968652, 2130968974, 2130969362,
				2130969557, 2130969565};
		T5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969474};
		U5 = new int[]{16842960, 2130968858};
		// Arrays keep Object's equals and hashCode, so as map keys V5 and h count as different
		// keys, even though Arrays.equals and Arrays.hashCode agree on them.
		V5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		W5 = new int[]{16843161};
		X5 = new int[]{2130968916};
		Y5 = new int[]{16843044, 16843045, 16843074, 2130969577, 2130969598, 2130969669, 2130969670, 2130969672,
				2130969773, 2130969774, 2130969775, 2130969819, 2130969829, 2130969830};
		// Its single value 2130969842 is also the last entry of b4 and o4, at position 10 in b4
		// and at position 1 in o4.
		Z5 = new int[]{2130969842};
		a6 = new int[]{16842754, 16842994, 16843087};
		// 27 entries running from 2130969673 to 2130969701, with 2130969695 and 2130969698 absent.
		// So 2130969699 sits at position 24, not at the 26 that subtracting the first value would
		// give.
		b6 = new int[]{2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680,
				2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688,
				2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969696, 2130969697,
				2130969699, 2130969700, 2130969701};
		c6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969070, 2130969079, 2130969707, 2130969756};
		q6 = new int[]{2130969751};
		// 72 entries at positions 0 to 71. So 71, the highest value any int field here receives,
		// is its last valid position, and 72 would already be out of range.
		s6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968692, 2130968693,
				2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701,
				2130968702, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968980,
				2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968992,
				2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968999, 2130969000, 2130969003,
				2130969092, 2130969093, 2130969094, 2130969095, 2130969101, 2130969102, 2130969103, 2130969104,
				2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969468, 2130969469, 2130969470,
				2130969476, 2130969477, 2130969478, 2130969557, 2130969565, 2130969602, 2130969603, 2130969604,
				2130969605, 2130969606, 2130969607, 2130969608, 2130969665, 2130969666, 2130969667};
		L7 = new int[]{16842804, 2130968988, 2130968989};
		// 30 entries. Values it shares with a sit at different positions: 2130969287 is at
		// position 20 in a but at position 11 in P7.
		P7 = new int[]{16842927, 16843072, 2130968710, 2130968780, 2130968781, 2130968861, 2130968862, 2130968863,
				2130968864, 2130968865, 2130968866, 2130969287, 2130969289, 2130969363, 2130969371, 2130969424,
				2130969425, 2130969474, 2130969658, 2130969661, 2130969662, 2130969789, 2130969793, 2130969794,
				2130969795, 2130969796, 2130969797, 2130969798, 2130969801, 2130969802};
		// Eight entries: seven lie below 16843100, and only the last, 2130968651, is larger, so it
		// sits at position 7.
		Q7 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968651};
		R7 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
				16843770, 16843840};
		S7 = new int[]{16842960, 2130968640, 2130968855, 2130968856, 2130968969, 2130969200, 2130969414, 2130969460,
				2130969601, 2130969831, 2130969833};
		T7 = new int[]{2130968858, 2130969532, 2130969533, 2130969534, 2130969535};
		U7 = new int[]{16842752, 16842970, 2130969446, 2130969449, 2130969763};
		V7 = new int[]{16842964, 2130968651, 2130968652};
		// Its one value, 16842948, also opens k2, l2, n2, S2 and i5, and it sits at position 1 in
		// T2.
		W7 = new int[]{16842948};
		// Last assignment of the block; once it finishes, class initialization is complete and
		// every field above holds its final value for the rest of the run.
		X7 = new int[]{16842960, 16842994, 16842995};
	}
}
